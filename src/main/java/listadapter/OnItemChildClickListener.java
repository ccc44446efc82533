/*
 * The callback that AdapterItem.notifyItemChanged calls with itself, the clicked control and the
 * positions it was given.
 */
package listadapter;

import android.view.View;

/**
 * Hears a click on a control inside a list row (a row's button), with the row's item and position(s).
 */
public interface OnItemChildClickListener {

    void onItemChildClick(AdapterItem item, View view, int... positions);
}
