package wang.tianxiadatong.app.model;

public class HomeBanner {
    //首页轮播图
    public int type = 0;  //1 任务 2 外链
    public String url = "";
    /**
     * Same coding and default as typeA in MyAccept, MyCollection and MyPublish.
     */
    public int typeA = 1;  //1 寻求帮助 2 帮助他人 3 感恩墙
    public int typeB = 1;  //任务分类
    public String id = "";
}
