/*
 * Asks for help finding a missing person: errand(true) adds a commission row between content and
 * phone, and categories start at 7, so 成人 at position 2 sends category 9.
 */
package wang.tianxiadatong.app.activity;

import wang.tianxiadatong.app.api.API;

/** Asks for help finding a missing person (悬赏寻人), with a commission. */
public class PublishXQXSActivity extends PublishActivity {

    @Override
    protected String screen() {
        return "寻求帮助 · 悬赏寻人";
    }

    @Override
    protected String path() {
        return API.publishXQXSFunction;
    }

    @Override
    protected void fields() {
        errand(true);
    }

    @Override
    protected String[] categories() {
        return SEEK;
    }

    @Override
    protected int firstCategory() {
        return 7;
    }
}
