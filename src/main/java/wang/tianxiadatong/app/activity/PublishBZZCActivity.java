package wang.tianxiadatong.app.activity;

import wang.tianxiadatong.app.api.API;

/** Offers a sum for wishes, illness or poverty: the extra "type" 0 wish, 1 illness, 2 poverty. */
public class PublishBZZCActivity extends PublishActivity {
    private static final String[] NAMES = {"希望小学", "大病众筹", "贫困资助"};
    private static final String[] PATHS = {API.publishBZXWFunction, API.publishBZDBFunction, API.publishBZPKFunction};

    @Override
    protected String screen() {
        return "帮助他人 · " + NAMES[getIntent().getIntExtra("type", 0)];
    }

    @Override
    protected String path() {
        return PATHS[getIntent().getIntExtra("type", 0)];
    }

    @Override
    protected void fields() {
        fund(false);
    }
}
