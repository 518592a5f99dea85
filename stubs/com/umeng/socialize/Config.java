// Stand-in for the closed Umeng share SDK (com.umeng.socialize.Config). The real SDK shows `dialog` while a share is
// sent; no platform is reachable here, so it is only held.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static Dialog dialog;
}
