/*
 * Record of four text fields, a type code defaulting to 1, and a flag.
 */
package wang.tianxiadatong.app.model;

public class Top {
    public String id = "";
    public String buyNumber = "";
    public String money = "";
    public String oneMoney = "";
    public int type  = 1;  //1 vip列表 2 vip套餐
    public boolean radio_mor = false;  //只有VIP时有效
}
