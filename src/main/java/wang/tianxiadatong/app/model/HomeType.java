/*
 * Pairs an int type with a list that starts null.
 */
package wang.tianxiadatong.app.model;

import java.util.List;

public class HomeType {
    public int type;
    public List<HomeTypeScroll> typeList;
}
