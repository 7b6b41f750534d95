/*
 * Publishes an offer to find a missing person with content and phone rows and the SEEK categories
 * counted from 7, so picking 孩子 (position 1) sends category 8.
 */
package wang.tianxiadatong.app.activity;

import wang.tianxiadatong.app.api.API;

/** Offers help finding missing people (悬赏寻人). */
public class PublishBZXSActivity extends PublishActivity {

    @Override
    protected String screen() {
        return "帮助他人 · 悬赏寻人";
    }

    @Override
    protected String path() {
        return API.publishBZXSFunction;
    }

    @Override
    protected void fields() {
        errand(false);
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
