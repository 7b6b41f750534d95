/*
 * Public-field record whose money is text defaulting to "0" and whose state starts at 1.
 */
package wang.tianxiadatong.app.model;

public class Accept {
    public String name = "";
    public String id = "";
    public String avatar = "";
    public String phone = "";
    public String task_log_id = "";
    public String money = "0";
    public int state = 1;
}
