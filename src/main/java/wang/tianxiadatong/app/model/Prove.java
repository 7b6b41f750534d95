package wang.tianxiadatong.app.model;

//甘心 贡献

public class Prove {
    public boolean sm;  //true 甘心 false 贡献
    public String content;
    public String name;
    public String avatar;
    /**
     * The relation, as text. All fields start null or false.
     */
    public String gx;  //关系
}
