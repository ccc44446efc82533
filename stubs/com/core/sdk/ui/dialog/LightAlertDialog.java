// Stand-in for the maker's SDK (com.core.sdk): a light-themed AlertDialog whose back key can be blocked or handled.
package com.core.sdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class LightAlertDialog extends AlertDialog {

    public interface OnKeyDownBackListener {
        /** true when the back key was handled. */
        boolean onBack();
    }

    private boolean shieldBack;
    private OnKeyDownBackListener onKeyDownBackListener;

    protected LightAlertDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    public static AlertDialog create(Context context) {
        return new LightAlertDialog(context);
    }

    /** true swallows the back key, before any OnKeyDownBackListener. */
    public void setShieldBack(boolean shieldBack) {
        this.shieldBack = shieldBack;
    }

    public void setOnKeyDownBackListener(OnKeyDownBackListener listener) {
        this.onKeyDownBackListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (shieldBack) return;
        if (onKeyDownBackListener != null && onKeyDownBackListener.onBack()) return;
        super.onBackPressed();
    }
}
