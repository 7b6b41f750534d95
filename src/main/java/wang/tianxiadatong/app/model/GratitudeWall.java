/*
 * Record whose id, title, context, ge, name and money start null, while the other fields start
 * empty, zero or false, so check those six before use.
 */
package wang.tianxiadatong.app.model;

public class GratitudeWall {
    public String id;
    public String title;
    public String context;
    public String ge;

    public String user_id = "";
    public String name;
    public String content = "";
    public String money;
    public String fxUrl = "";  //分享地址
    public int zan = 0;  //赞
    public int pl = 0;  //评论
    public int zf = 0;  //转发
    public boolean isZan = false;  //是否点赞

}
