/*
 * Adds nothing to AbstractListItemHolder; the constructor passes the view and context straight on.
 */
package viewholder;

import android.content.Context;
import android.view.View;

/**
 * The holder of a cell of a cover grid: a list row holder under the name the cover cells use.
 */
public abstract class AbstractCoverHolder extends AbstractListItemHolder {

    public AbstractCoverHolder(View root, Context context) {
        super(root, context);
    }
}
