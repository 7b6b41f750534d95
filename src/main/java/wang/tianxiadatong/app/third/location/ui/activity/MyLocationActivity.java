/*
 * Lets the person pin one spot on a Tencent map and name it, then hands that spot back to the
 * caller. onCreate binds the views, starts the map and centres it through showCity. Each tap on
 * the map goes to pick, which places or moves the single marker and rebuilds the one-row list
 * under the map. confirm reads that marker and the typed name, and the lifecycle overrides pass
 * each stage on to the MapView.
 */
package wang.tianxiadatong.app.third.location.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.Arrays;
import java.util.Locale;

import wang.tianxiadatong.app.R;
import wang.tianxiadatong.app.app.App;
import wang.tianxiadatong.app.main.BaseActivity;
import wang.tianxiadatong.app.model.Map;
import wang.tianxiadatong.app.utils.PreferenceUtils;

/**
 * Picks the place of a task. The map opens on the city being browsed; a tap pins the spot, shown
 * under the map, and the person names the place. 确定 hands it back as the extra "map" (a model.Map).
 */
public class MyLocationActivity extends BaseActivity implements View.OnClickListener {
    /** Where the cities the app browses lie; any other city, and the whole country, open on the capital. */
    private static final String[] CITIES = {"北京", "上海", "广州", "深圳", "天津", "重庆", "成都", "杭州", "武汉", "南京", "西安"};
    /**
     * Latitude and longitude of each city in CITIES, at the same index; showCity finds a city in
     * CITIES and reads its pair here.
     */
    private static final double[][] CENTRES = {{39.9042, 116.4074}, {31.2304, 121.4737}, {23.1291, 113.2644},
            {22.5431, 114.0579}, {39.3434, 117.3616}, {29.5630, 106.5516}, {30.5728, 104.0668}, {30.2741, 120.1551},
            {30.5928, 114.3055}, {32.0603, 118.7969}, {34.3416, 108.9398}};

    /**
     * Set by the view binding made in onCreate, not by findViewById; initView already uses them,
     * so the binding must exist before it runs.
     */
    Button mBtnToolbarSend;
    RelativeLayout mRlMap;
    MapView mMap;
    ImageButton mIbShowLocation;
    RecyclerView mRvPOI;
    ProgressBar mPb;
    private LinearLayout ll_back;
    private TextView tv_title;
    private EditText et_name;
    private TencentMap tencentMap;
    /**
     * Null until the first tap; confirm takes null to mean no spot has been picked yet.
     */
    private Marker marker;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylocation);
        // Made after setContentView, since the binding looks up views in that layout; kept in
        // unbinder so BaseActivity.onDestroy clears them.
        unbinder = new MyLocationActivity_ViewBinding(this);
        initView();
        // The MapView needs the activity's lifecycle passed on to it, starting here and continuing
        // in onResume, onPause, onStop and onDestroy.
        mMap.onCreate(savedInstanceState);
        // An unset city gives "", which showCity does not find, so the map then opens on the whole
        // country.
        city = PreferenceUtils.getInstance(App.getContext()).getCity();
        tencentMap = mMap.getMap();
        tencentMap.setOnMapClickListener(new TencentMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                pick(point);
            }
        });
        showCity();
    }

    private void initView() {
        ll_back = findViewById(R.id.ll_back);
        tv_title = findViewById(R.id.tv_title);
        et_name = findViewById(R.id.et_name);
        tv_title.setText("选择位置");
        mRvPOI.setLayoutManager(new LinearLayoutManager(this));
        ll_back.setOnClickListener(this);
        mBtnToolbarSend.setOnClickListener(this);
        mIbShowLocation.setOnClickListener(this);
    }

    private void showCity() {
        // Every 市 is dropped before the lookup: "广州市" becomes "广州", index 2, which gives zoom 11
        // on CENTRES[2]. An unknown city gives -1, zoom 4 and the fallback centre.
        int known = Arrays.asList(CITIES).indexOf(city.replace("市", ""));
        tencentMap.setZoom(known < 0 ? 4 : 11);
        tencentMap.setCenter(known < 0 ? new LatLng(39.908823, 116.397470) : new LatLng(CENTRES[known][0], CENTRES[known][1]));
    }

    private void pick(LatLng point) {
        // Only one marker ever exists: the first tap adds it and later taps move it.
        if (marker == null) {
            marker = tencentMap.addMarker(new MarkerOptions().position(point).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.defaultMarker()));
        } else {
            marker.setPosition(point);
        }
        // A new one-row adapter on each tap; in 广州 a tap at 23.1291, 113.2644 shows "广州
        // 23.129100, 113.264400".
        mRvPOI.setAdapter(new SpotAdapter(city + "  " + text(point.getLatitude()) + ", " + text(point.getLongitude())));
    }

    private static String text(double degrees) {
        // Locale.US keeps a dot as the decimal sign whatever the device's language, so the lat and
        // lng strings come out the same on every device.
        return String.format(Locale.US, "%.6f", degrees);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ibShowLocation:
                // Recentres on the city; the marker stays where it was.
                showCity();
                break;
            case R.id.confirmButton:
                confirm();
                break;
        }
    }

    private void confirm() {
        String name = et_name.getText().toString().trim();
        // A missing spot is reported before a missing name; the name is trimmed, so a name of
        // spaces alone counts as empty.
        if (marker == null) {
            Toast.makeText(this, "请在地图上选择位置", Toast.LENGTH_SHORT).show();
            return;
        }
        if (name.equals("")) {
            Toast.makeText(this, "请输入地点名称", Toast.LENGTH_SHORT).show();
            return;
        }
        Map map = new Map();
        map.name = name;
        map.lat = text(marker.getPosition().getLatitude());
        map.lng = text(marker.getPosition().getLongitude());
        map.city = city;
        // City and name are joined with no separator, so "广州市" and "图书馆" give "广州市图书馆".
        map.addr = city + name;
        setResult(RESULT_OK, new Intent().putExtra("map", map));
        finish();
    }

    @Override
    protected void onResume() {
        mMap.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMap.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mMap.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The map is torn down before super.onDestroy unbinds the views.
        mMap.onDestroy();
        super.onDestroy();
    }

    /** The one row under the map: the spot picked, in its city. */
    private static class SpotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String spot;

        SpotAdapter(String spot) {
            this.spot = spot;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setPadding(32, 24, 32, 24);
            // ViewHolder is abstract, hence the empty anonymous subclass around the plain TextView
            // row; the padding is in pixels.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(spot);
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }
}
