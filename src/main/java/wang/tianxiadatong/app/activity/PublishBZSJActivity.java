/*
 * Publishes a found-item offer with content and phone rows, no commission, and the lost-and-found
 * categories, so picking the first option sends category 1.
 */
package wang.tianxiadatong.app.activity;

import wang.tianxiadatong.app.api.API;

/** Offers something found back to its owner (拾金不昧). */
public class PublishBZSJActivity extends PublishActivity {

    @Override
    protected String screen() {
        return "帮助他人 · 拾金不昧";
    }

    @Override
    protected String path() {
        return API.publishBZSJFunction;
    }

    @Override
    protected void fields() {
        errand(false);
    }

    @Override
    protected String[] categories() {
        return PICKUP;
    }
}
