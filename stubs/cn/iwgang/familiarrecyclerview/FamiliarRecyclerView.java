// Stand-in for FamiliarRecyclerView: a plain view that never slides or long-presses an item.
package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends View in this stub, whereas the library's FamiliarRecyclerView extends RecyclerView.
 */
public class FamiliarRecyclerView extends View {

    public FamiliarRecyclerView(Context context) {
        super(context);
    }

    public FamiliarRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isVerSlide() {
        return false;
    }

    public boolean getItemViewHandLongClick() {
        return false;
    }
}
