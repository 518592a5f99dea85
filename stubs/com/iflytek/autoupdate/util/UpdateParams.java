// Stand-in for the closed iFlytek auto-update SDK (internal): the parameters of one offered download (title, url,
// md5, type), filled by UpdateChecker.
package com.iflytek.autoupdate.util;

import java.util.HashMap;

public class UpdateParams extends HashMap<String, String> {
}
