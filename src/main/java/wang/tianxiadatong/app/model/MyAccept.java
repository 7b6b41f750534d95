package wang.tianxiadatong.app.model;

import java.io.Serializable;

public class MyAccept implements Serializable {
    public String task_log_id = "";
    public String id = "";  //ID
    public String title = "";
    public String money = "";
    public String time = "";
    /**
     * Held as text, so compare it against "0" and "1", not ints.
     */
    public String state = "";  //状态， type为0时 0未结算 1已结算
    public String img = "";
    public String user_id = "";
    /**
     * Same coding and default as typeA in HomeBanner.
     */
    public int typeA = 1;  //1 寻求帮助 2 帮助他人 3 感恩墙
    public int typeB = 1;  //任务分类
    public boolean visable_cx = false; //取消按钮
    public boolean visable_ts = false;  //催单

    //0完成订单 1已取消 2拒绝订单 3进行中 4待验证
    public int btn_status = 0;
}
