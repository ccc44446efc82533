package com.zenlavia.Analytics.AndroidClass;

import android.util.Log;

import com.zenlavia.base.BaseMsg;
import com.zenlavia.base.MSGCallBack;

import org.apache.http.Header;
import org.synebex.download.RequestCanceller;

/**
 * Request callback bound to its AndroidClassManager; results are only logged.
 */
class AndroidClassManager$1 implements MSGCallBack {

    final AndroidClassManager this$0;

    AndroidClassManager$1(AndroidClassManager androidClassManager) {
        this$0 = androidClassManager;
    }

    @Override
    public void onFailure(int wat, Header[] headers, Throwable error, String jsonData) {
        // A wat of 0 cancels the pending requests tied to the manager's context.
        if (wat == 0) {
            RequestCanceller.cancel(this$0.context);
        }
        error.printStackTrace();

    }

    @Override
    public void onSuccess(BaseMsg msg) {
        if (msg.getStutes() >= 0) {
            // Appending "" turns a null text into "null" before it reaches Log.e.
            Log.e("", msg.getMsg() + "");
        } else {
            Log.e("", msg.log() + "");
        }

    }
}
