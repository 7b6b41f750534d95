package wang.tianxiadatong.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import wang.tianxiadatong.app.app.App;

/**
 * Route planning in the map apps on the phone: Tencent, Gaode (Amap) and Baidu. Each open method
 * starts that app's route from a start (slat, slon, sname) to a destination (dlat, dlon, dname)
 * through the app's URI scheme. A start of 0, 0 means the phone's own location. Coordinates are
 * GCJ-02, as the Tencent map on the detail screens uses.
 */
public class MapUtil {
    public static final String PN_TENCENT_MAP = "com.tencent.map";
    public static final String PN_GAODE_MAP = "com.autonavi.minimap";
    public static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";

    public static boolean isTencentMapInstalled() {
        return isInstalled(PN_TENCENT_MAP);
    }

    public static boolean isGdMapInstalled() {
        return isInstalled(PN_GAODE_MAP);
    }

    public static boolean isBaiduMapInstalled() {
        return isInstalled(PN_BAIDU_MAP);
    }

    private static boolean isInstalled(String packageName) {
        try {
            App.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 腾讯地图驾车路线
     */
    public static void openTencentMap(Context context, double slat, double slon, String sname,
                                      double dlat, double dlon, String dname) {
        String uri = "qqmap://map/routeplan?type=drive";
        if (hasStart(slat, slon)) {
            uri += "&from=" + Uri.encode(sname) + "&fromcoord=" + slat + "," + slon;
        } else {
            uri += "&from=" + Uri.encode("我的位置") + "&fromcoord=CurrentLocation";
        }
        uri += "&to=" + Uri.encode(dname) + "&tocoord=" + dlat + "," + dlon
                + "&referer=" + context.getPackageName();
        startMap(context, PN_TENCENT_MAP, uri);
    }

    /**
     * 高德地图驾车路线; dev=0: the coordinates are GCJ-02 already
     */
    public static void openGaoDeNavi(Context context, double slat, double slon, String sname,
                                     double dlat, double dlon, String dname) {
        String uri = "amapuri://route/plan/?sourceApplication=" + context.getPackageName();
        if (hasStart(slat, slon)) {
            uri += "&slat=" + slat + "&slon=" + slon + "&sname=" + Uri.encode(sname);
        }
        uri += "&dlat=" + dlat + "&dlon=" + dlon + "&dname=" + Uri.encode(dname) + "&dev=0&t=0";
        startMap(context, PN_GAODE_MAP, uri);
    }

    /**
     * 百度地图驾车路线; coord_type=gcj02 lets Baidu convert the coordinates
     */
    public static void openBaiDuNavi(Context context, double slat, double slon, String sname,
                                     double dlat, double dlon, String dname) {
        String uri = "baidumap://map/direction?";
        if (hasStart(slat, slon)) {
            uri += "origin=" + Uri.encode("name:" + sname + "|latlng:" + slat + "," + slon) + "&";
        }
        uri += "destination=" + Uri.encode("name:" + dname + "|latlng:" + dlat + "," + dlon)
                + "&coord_type=gcj02&mode=driving&src=andr." + context.getPackageName();
        startMap(context, PN_BAIDU_MAP, uri);
    }

    private static boolean hasStart(double slat, double slon) {
        return slat != 0 || slon != 0;
    }

    private static void startMap(Context context, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(packageName);
        context.startActivity(intent);
    }
}
