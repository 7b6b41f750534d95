/*
 * Record with every field as text except status, which defaults to 1.
 */
package wang.tianxiadatong.app.model;

public class Account {
    public String money = "";
    public int status = 1;  //1收入 2支出
    public String title = "";
    public String info = "";
    public String time = "";
    public String id = "";
}
