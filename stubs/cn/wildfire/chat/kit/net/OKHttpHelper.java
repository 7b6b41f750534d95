/*
 * Stand-in for the IM kit's HTTP helper (the kit and its server can't be had here). The stand-in
 * kit makes no HTTP calls, so it holds no cookies and clearing them has nothing to do.
 */
package cn.wildfire.chat.kit.net;

public class OKHttpHelper {
    public static void clearCookies() {
    }
}
