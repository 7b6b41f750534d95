package wang.tianxiadatong.app.model;

public class MyPublish {
    public String id = "";
    public String title = "";
    public String money = "";
    public String time = "";
    /**
     * Text, so compare the codes "0" to "3" as strings.
     */
    public String state = "";  //0失效 1完成 2进行中 3待审核
    public int now = 0;
    public int end = 0;
    /**
     * Starts at 3, the pending code, until set.
     */
    public int show_flag = 3;  //0通过  4拒绝  3待审核
    public String img = "";
    public int typeA = 1;  //1 寻求帮助 2 帮助他人 3 感恩墙
    public int typeB = 1;  //任务分类
    public boolean visable_sx = false;  //刷新按钮
    public boolean visable_tg = false; //通过
    public boolean visable_delete = false; //删除
}
