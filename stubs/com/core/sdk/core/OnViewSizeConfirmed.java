// Stand-in for the maker's SDK (com.core.sdk): callback of BaseActivity.calcViewSize once a view is laid out.
package com.core.sdk.core;

import android.view.View;

public interface OnViewSizeConfirmed {
    void onViewSizeConfirmed(View view, int width, int height);
}
