/*
 * Five text fields, each defaulting to an empty string, money included.
 */
package wang.tianxiadatong.app.model;

public class HomePager {
    public String id = "";
    public String title = "";
    public String content = "";
    public String money = "";
    public String imgUrl = "";
}
