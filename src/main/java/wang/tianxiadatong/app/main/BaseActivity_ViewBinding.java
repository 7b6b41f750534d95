package wang.tianxiadatong.app.main;

import android.view.View;

import butterknife.Unbinder;

/** The binding of BaseActivity itself: the base screen has no views of its own to bind or clear. */
public class BaseActivity_ViewBinding implements Unbinder {

    public BaseActivity_ViewBinding(BaseActivity target, View source) {
    }

    @Override
    public void unbind() {
    }
}
