package wang.tianxiadatong.app.activity;

import wang.tianxiadatong.app.api.API;

/** Asks for help finding something lost (拾金不昧), with a commission. */
public class PublishXQSJActivity extends PublishActivity {

    @Override
    protected String screen() {
        return "寻求帮助 · 拾金不昧";
    }

    @Override
    protected String path() {
        return API.publishXQSJFunction;
    }

    @Override
    protected void fields() {
        errand(true);
    }

    @Override
    protected String[] categories() {
        return PICKUP;
    }
}
