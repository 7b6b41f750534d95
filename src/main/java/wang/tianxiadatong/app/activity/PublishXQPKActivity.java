package wang.tianxiadatong.app.activity;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.api.API;

/** Asks for donations for a poor person (贫困资助), with the person who answers for them. */
public class PublishXQPKActivity extends PublishActivity {

    @Override
    protected String screen() {
        return "寻求帮助 · 贫困资助";
    }

    @Override
    protected String path() {
        return API.publishXQPKFunction;
    }

    @Override
    protected void fields() {
        field(R.id.f_name, "贫困人姓名", "poor_name", TEXT);
        fund(true);
    }
}
