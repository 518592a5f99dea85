// Stand-in for the closed iFlytek auto-update SDK: what a check found. The stand-in answers NoNeed, Recommend or
// Force, never UpdateDirect.
package com.iflytek.autoupdate;

public enum UpdateType {
    NoNeed,
    Recommend,
    Force,
    UpdateDirect
}
