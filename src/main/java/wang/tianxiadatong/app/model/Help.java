/*
 * Five text fields, all starting null since none has an initializer.
 */
package wang.tianxiadatong.app.model;

public class Help {
    public String content;
    public String name;
    public String avatar;
    public String time;
    public String money;
}
