// Stand-in for the maker's SDK (com.core.sdk): a dialog button listener that forwards to a DialogCallBack with its data.
package com.core.sdk.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

public class ProxyOnClickListener implements DialogInterface.OnClickListener {

    public interface DialogCallBack {
        void onOK(Bundle data);

        void onCancel(Bundle data);
    }

    private final DialogCallBack callBack;
    private final Bundle data;

    public ProxyOnClickListener(DialogCallBack callBack, Bundle data) {
        this.callBack = callBack;
        this.data = data;
    }

    /** The positive button calls onOK, any other button onCancel. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callBack == null) return;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            callBack.onOK(data);
        } else {
            callBack.onCancel(data);
        }
    }
}
