package wang.tianxiadatong.app.view;

public class TabBean {

    private String title;
    private int normalResId;
    private int choooseResId;

    /**
     * The chosen id comes before the normal id, the reverse of the field order; swapping the
     * arguments swaps the icons without any error.
     */
    public TabBean(String title, int choooseResId, int normalResId) {
        this.title = title;
        this.choooseResId = choooseResId;
        this.normalResId = normalResId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getChooseResId() {
        return choooseResId;
    }

    public void setChooseResId(int choooseResId) {
        this.choooseResId = choooseResId;
    }

    public int getNormalResId() {
        return normalResId;
    }

    public void setNormalResId(int normalResId) {
        this.normalResId = normalResId;
    }
}
