/*
 * Holds amounts twice, money as text defaulting to "0" and nowMoney and endMoney as doubles from
 * 0, while typeA and typeB default to 1.
 */
package wang.tianxiadatong.app.model;

public class MyCollection {
    public String id = "";
    public String img = "";
    public String title = "";
    public String time = "";
    public String money = "0";
    public double nowMoney = 0d;
    public double endMoney = 0d;
    public int typeA = 1;  //1 寻求帮助 2 帮助他人 3 感恩墙
    public int typeB = 1;  //任务分类
}
