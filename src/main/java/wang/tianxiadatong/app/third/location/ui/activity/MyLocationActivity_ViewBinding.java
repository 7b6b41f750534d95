/*
 * Binds six views, found by id in a root view, to fields of a MyLocationActivity and nulls those
 * fields again on unbind; the constructor and unbind must name the same fields.
 */
package wang.tianxiadatong.app.third.location.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.tencent.tencentmap.mapsdk.map.MapView;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.main.BaseActivity_ViewBinding;

public class MyLocationActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MyLocationActivity target;

  public MyLocationActivity_ViewBinding(MyLocationActivity target) {
    // With no source given, the window's decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  public MyLocationActivity_ViewBinding(MyLocationActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the string names
    // the field in that error.
    target.mBtnToolbarSend = Utils.findRequiredViewAsType(source, R.id.confirmButton, "field 'mBtnToolbarSend'", Button.class);
    target.mRlMap = Utils.findRequiredViewAsType(source, R.id.rlMap, "field 'mRlMap'", RelativeLayout.class);
    target.mMap = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMap'", MapView.class);
    target.mIbShowLocation = Utils.findRequiredViewAsType(source, R.id.ibShowLocation, "field 'mIbShowLocation'", ImageButton.class);
    target.mRvPOI = Utils.findRequiredViewAsType(source, R.id.rvPOI, "field 'mRvPOI'", RecyclerView.class);
    target.mPb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'mPb'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MyLocationActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnToolbarSend = null;
    target.mRlMap = null;
    target.mMap = null;
    target.mIbShowLocation = null;
    target.mRvPOI = null;
    target.mPb = null;

    // Superclass bindings are cleared after this class's own fields.
    super.unbind();
  }
}
