// Stand-in for the pull-to-refresh PtrFrameLayout: a plain FrameLayout that stays in its initial status.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {

    /** Read by reflection by its callers; 1 is the initial status. */
    private byte mStatus = 1;

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
