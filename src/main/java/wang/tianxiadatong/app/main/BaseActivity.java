package wang.tianxiadatong.app.main;

import butterknife.Unbinder;

/**
 * The base of the screens whose views a generated ButterKnife binding finds: the screen keeps its
 * binding in unbinder once the layout is set, and the binding clears the views when the screen goes.
 */
public class BaseActivity extends wang.tianxiadatong.app.activity.BaseActivity {
    protected Unbinder unbinder;

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
