package wang.tianxiadatong.app.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page to WeChat through the WeChat open SDK. Scene 0 sends it to a chat, scene 1
 * posts it to the moments (朋友圈).
 */
public class WechatShareManager {
    /**
     * 微信开放平台 AppID of the app; set the real one here.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Side in pixels of the thumbnail handed to WeChat, which takes thumbnails up to 64 KB.
     */
    private static final int THUMB_SIZE = 150;

    private IWXAPI api;

    public WechatShareManager(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    public void shareWeb(String url, String title, String desc, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // WeChat refuses a message whose title or description is over its limits.
        msg.title = cut(title, WXMediaMessage.TITLE_LENGTH_LIMIT);
        msg.description = cut(desc, WXMediaMessage.DESCRIPTION_LENGTH_LIMIT);
        if (thumb != null) {
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private static String cut(String text, int limit) {
        if (text != null && text.length() > limit) {
            return text.substring(0, limit);
        }
        return text;
    }
}
