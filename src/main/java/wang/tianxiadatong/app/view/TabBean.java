/*
 * Data holder for one tab: its title text plus two drawable resource ids, one for the selected
 * state and one for the normal state. The constructor takes the selected id before the normal id,
 * which is the same order TabView's constructor uses.
 */
package wang.tianxiadatong.app.view;

public class TabBean {

    private String title;
    private int normalResId;
    private int chooseResId;

    public TabBean(String title, int chooseResId, int normalResId) {
        this.title = title;
        this.chooseResId = chooseResId;
        this.normalResId = normalResId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getChooseResId() {
        return chooseResId;
    }

    public void setChooseResId(int chooseResId) {
        this.chooseResId = chooseResId;
    }

    public int getNormalResId() {
        return normalResId;
    }

    public void setNormalResId(int normalResId) {
        this.normalResId = normalResId;
    }
}
