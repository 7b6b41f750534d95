package wang.tianxiadatong.app.activity;

import wang.tianxiadatong.app.api.API;

/** Asks for an errand to be run (求人办事), with a commission. */
public class PublishXQBRActivity extends PublishActivity {

    @Override
    protected String screen() {
        return "寻求帮助 · 求人办事";
    }

    @Override
    protected String path() {
        return API.publishXQQRFunction;
    }

    @Override
    protected void fields() {
        errand(true);
    }
}
