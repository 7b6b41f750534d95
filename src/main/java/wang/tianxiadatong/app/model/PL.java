/*
 * Serializable comment record whose count fields default to 0, where isZan takes 0 or 1, and where
 * every string starts null.
 */
package wang.tianxiadatong.app.model;

import java.io.Serializable;

//评论
public class PL implements Serializable {
    public String id;
    public String content;
    public String name;
    public String avatar;
    public String time;
    public int plNumber = 0;  //评论量
    public int usertype;
    public int zanNumber = 0;  //赞量
    public int isZan = 0;  //0 未点赞 1 已点赞
    public String userid;
}
