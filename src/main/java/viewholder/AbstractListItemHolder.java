/*
 * Keeps its own reference to the row view and a position field that the adapter sets, and narrows
 * getItem() to listadapter.AdapterItem.
 */
package viewholder;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.holder.BaseViewHolder;

import listadapter.AdapterItem;

/**
 * The holder of a row of the app's list adapters (com.pelverix.adapter.BaseItemAdapter): the SDK's
 * holder over a listadapter.AdapterItem, with the row's view and position.
 */
public abstract class AbstractListItemHolder extends BaseViewHolder<Object, Object> {

    /** The row's position in its adapter, set before each bind. */
    protected int position;

    private final View root;

    public AbstractListItemHolder(View root, Context context) {
        super(root, context);
        this.root = root;
    }

    /** The row's view. */
    public View getRoot() {
        return root;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The cast throws ClassCastException if the holder was bound to an item of another type, so
     * adapters using these holders must bind AdapterItem rows.
     */
    @Override
    public AdapterItem getItem() {
        return (AdapterItem) super.getItem();
    }
}
