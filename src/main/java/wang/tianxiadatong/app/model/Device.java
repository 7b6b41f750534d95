/*
 * Two-field text record whose fields both default to empty strings.
 */
package wang.tianxiadatong.app.model;

public class Device {
    public String title = "";
    public String time = "";
}
