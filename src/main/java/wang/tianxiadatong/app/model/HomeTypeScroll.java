/*
 * Holds money twice: money as text defaulting to "0", and nowMoney and endMoney as doubles.
 */
package wang.tianxiadatong.app.model;

public class HomeTypeScroll {
    public int type;
    public String title = "";
    public String time = "";
    public String money = "0";
    public double nowMoney = 0d;
    public double endMoney = 0d;
    public int typeA;
}
