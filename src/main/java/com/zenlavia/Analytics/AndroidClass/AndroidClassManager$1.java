/*
 * Callback for a manager's message requests. On failure it prints the error. On success it logs
 * the message text, or the message's log output when the status is negative.
 */
package com.zenlavia.Analytics.AndroidClass;

import android.util.Log;

import com.zenlavia.base.BaseMsg;
import com.zenlavia.base.MSGCallBack;

import org.apache.http.Header;
import org.synebex.download.RequestCanceller;

class AndroidClassManager$1 implements MSGCallBack {

    /**
     * The manager whose context identifies the requests to cancel on failure.
     */
    final AndroidClassManager manager;

    AndroidClassManager$1(AndroidClassManager androidClassManager) {
        manager = androidClassManager;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, String jsonData) {
        // A statusCode of 0 cancels the pending requests tied to the manager's context.
        if (statusCode == 0) {
            RequestCanceller.cancel(manager.context);
        }
        error.printStackTrace();

    }

    @Override
    public void onSuccess(BaseMsg msg) {
        if (msg.getStutes() >= 0) {
            Log.e("", msg.getMsg() + "");
        } else {
            Log.e("", msg.log() + "");
        }

    }
}
