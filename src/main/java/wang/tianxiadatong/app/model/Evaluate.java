/*
 * Record of one rating, Serializable so Java serialization can write it whole; string fields start
 * as empty strings rather than null.
 */
package wang.tianxiadatong.app.model;

import java.io.Serializable;

public class Evaluate implements Serializable {
    public String name = "";
    public String avatar = "";
    public String content = "";
    public String time = "";
    public int state = 0;  //0 别人对我的评价 1 我对别人的评价
    public int star = 1;  //星数
    public String to_user_id = "";
    public String task_log_id = "";
    public String parent_id = "";
}
