/*
 * Holds one list row: the data and state go to the SDK's item, and the row's own listener is kept
 * beside them. A holder reads the state through getExtra() and reports a control's click through
 * notifyItemChanged, which passes this item on to the listener.
 */
package listadapter;

import android.view.View;

/**
 * A row of the app's list adapters: the SDK's item (data and state) with the listener of the row's
 * own controls. The holders read the state as the row's "extra": one slot under two names.
 */
public class AdapterItem extends com.core.sdk.ui.adapter.AdapterItem<Object, Object> {

    private final OnItemChildClickListener listener;

    public AdapterItem(Object data, Object state, OnItemChildClickListener listener) {
        super(data, state);
        this.listener = listener;
    }

    public Object getExtra() {
        return getState();
    }

    /** The listener given with the row, or null. */
    public OnItemChildClickListener getListener() {
        return listener;
    }

    /** A control of the row changed (view): the row's listener, if any, hears it. */
    public void notifyItemChanged(View view, int... positions) {
        // Without a listener the call does nothing. The positions array is passed on as given, and
        // is empty if none were named.
        if (listener != null) {
            listener.onItemChildClick(this, view, positions);
        }
    }
}
