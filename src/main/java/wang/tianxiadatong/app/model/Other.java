/*
 * Serializable record of four text fields, each starting as an empty string.
 */
package wang.tianxiadatong.app.model;

import java.io.Serializable;

public class Other implements Serializable {
    public String id = "";
    public String name = "";
    public String avatar = "";
    public String im_id = "";
}
