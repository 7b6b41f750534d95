package wang.tianxiadatong.app.model;

public class HomeBanner {
    //首页圆形导航栏
    public int type = 0;  //首次打开为0，进入详情时为1 ，进入列表时type为2
    public String url = "";
    /**
     * Same coding and default as typeA in MyAccept, MyCollection and MyPublish.
     */
    public int typeA = 1;  //0 验证 1徒弟  2 其它
    public int typeB = 1;  //保存状态
    public String id = "";
}
