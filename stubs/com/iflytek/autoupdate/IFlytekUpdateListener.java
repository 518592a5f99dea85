// Stand-in for the closed iFlytek auto-update SDK: result of IFlytekUpdate.forceUpdate.
package com.iflytek.autoupdate;

public interface IFlytekUpdateListener {
    /** errorcode 0 with a non-null result on success; see common.UpdateConstants for the others. */
    void onResult(int errorcode, UpdateInfo result);
}
