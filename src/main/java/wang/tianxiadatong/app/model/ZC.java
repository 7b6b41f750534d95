package wang.tianxiadatong.app.model;

public class ZC {
    public String user_id;
    public String id = "";  //id
    /**
     * Starts at 0, the first of its codes, unlike QR, which starts at 1.
     */
    public int type = 0;  //0 希望小学 1 大病众筹 2 贫困资助
    public String imgUrl;
    public String title;
    public double nowMoney;
    public double endMoney;
    public String content = "";
    public String fxUrl = "";  //分享地址
    public int zan = 0;  //赞
    public int pl = 0;  //评论
    public int zf = 0;  //转发
    public boolean isZan = false;  //是否点赞
}
