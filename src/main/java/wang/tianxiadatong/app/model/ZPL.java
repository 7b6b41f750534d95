/*
 * Reply record keyed by text id fields, where every field starts empty except isZan, which starts
 * at 0; zanNumber is text, not a number.
 */
package wang.tianxiadatong.app.model;

public class ZPL {
    public String id = "";
    public String plName = "";  //评论人名
    public String uid = "";  //发布人id
    public String fid = "";  //父评论id
    public String hid = "";  //被回复人id
    public String hfName = "";  //被回复人名
    public String content = "";
    public String avatar = "";
    public String time = "";
    public String zanNumber = "";  //赞量
    public int isZan = 0;  //0 未点赞 1 已点赞
    public String oid = "";
}
