/*
 * Fills the shared publish form for an errand offer: its title bar words, its route, and content
 * and phone rows with no commission and no category.
 */
package wang.tianxiadatong.app.activity;

import wang.tianxiadatong.app.api.API;

/** Offers to run errands for others (帮人办事). */
public class PublishBZBRActivity extends PublishActivity {

    @Override
    protected String screen() {
        return "帮助他人 · 帮人办事";
    }

    @Override
    protected String path() {
        return API.publishBZBRFunction;
    }

    @Override
    protected void fields() {
        errand(false);
    }
}
