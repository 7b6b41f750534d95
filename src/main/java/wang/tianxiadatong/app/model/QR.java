/*
 * Record whose fields start empty, zero or false, except user_id, which starts null; type starts
 * at 1, not 0.
 */
package wang.tianxiadatong.app.model;

public class QR {
    public String id = "";  //id
    public String user_id;
    public String imgUrl = "";
    public String title = "";
    public String money = "";
    public String time = "";
    public int type  = 1;  //任务分类
    public String content = "";
    public String fxUrl = "";  //分享地址
    public int zan = 0;  //赞
    public int pl = 0;  //评论
    public int zf = 0;  //转发
    public boolean isZan = false;  //是否点赞
}
