/*
 * Three text fields start empty, but imgList starts null, so check it before iterating.
 */
package wang.tianxiadatong.app.model;

import java.util.List;

public class Voucher {
    public String id = "";
    public String time = "";
    public String content = "";
    public List<String> imgList;
}
