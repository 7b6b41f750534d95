package wang.tianxiadatong.app.activity;

import wang.tianxiadatong.app.api.API;

/** Asks for donations to a wish (希望小学), with the person who answers for them. */
public class PublishXQXWActivity extends PublishActivity {

    @Override
    protected String screen() {
        return "寻求帮助 · 希望小学";
    }

    @Override
    protected String path() {
        return API.publishXQXWFunction;
    }

    @Override
    protected void fields() {
        fund(true);
    }
}
