/*
 * Serializable record of five text fields, name, lat, lng, city and addr, all starting null.
 */
package wang.tianxiadatong.app.model;

import java.io.Serializable;

public class Map implements Serializable {
    public String name;
    public String lat;
    public String lng;
    public String city;
    public String addr;
}
