/*
 * Serializable record whose strings start empty and whose type starts at 0.
 */
package wang.tianxiadatong.app.model;

import java.io.Serializable;

public class HelpData implements Serializable {
    public String avatar = "";
    public String name = "";
    public String id = "";
    public int type = 0;
}
