// Stand-in for the maker's SDK (com.core.sdk): a ListView refreshed by pulling down at its top and loading more at its end.
package com.core.sdk.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onTopRefresh();

        /** Returns true when more rows are being loaded. */
        boolean onBottomRefresh();
    }

    private final TextView topView;
    private final TextView bottomView;
    private final int refreshHeight;
    private OnRefreshListener listener;
    private float pullStartY = -1;
    private boolean pulling, topRefreshing, bottomRefreshing;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = Math.round(56 * getResources().getDisplayMetrics().density);
        topView = addBar(context, true);
        bottomView = addBar(context, false);
        setTopHeight(0);
        super.setOnScrollListener(this);
    }

    /** A header or footer: a text row inside a frame, so the hidden row takes no height. */
    private TextView addBar(Context context, boolean top) {
        FrameLayout frame = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setText(top ? "下拉刷新" : "正在加载...");
        text.setVisibility(GONE);
        frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, refreshHeight));
        if (top) {
            addHeaderView(frame, null, false);
        } else {
            addFooterView(frame, null, false);
        }
        return text;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setTopRefreshComplete() {
        topRefreshing = false;
        setTopHeight(0);
        topView.setText("下拉刷新");
    }

    public void setBottomRefreshComplete() {
        bottomRefreshing = false;
        bottomView.setVisibility(GONE);
    }

    private void setTopHeight(int height) {
        ViewGroup.LayoutParams lp = topView.getLayoutParams();
        lp.height = height;
        topView.setLayoutParams(lp);
        topView.setVisibility(height > 0 ? VISIBLE : GONE);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener == null || topRefreshing) break;
                if (pullStartY < 0 && atTop()) pullStartY = ev.getY();
                if (pullStartY >= 0) {
                    int height = Math.round((ev.getY() - pullStartY) / 2);
                    if (height > 0) {
                        pulling = true;
                        setTopHeight(height);
                        topView.setText(height >= refreshHeight ? "松开刷新" : "下拉刷新");
                        return true;
                    }
                    if (pulling) {
                        pulling = false;
                        setTopHeight(0);
                    }
                    pullStartY = atTop() ? pullStartY : -1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pullStartY = -1;
                if (pulling) {
                    pulling = false;
                    boolean refresh = topView.getLayoutParams().height >= refreshHeight
                            && ev.getActionMasked() == MotionEvent.ACTION_UP;
                    if (refresh) {
                        topRefreshing = true;
                        setTopHeight(refreshHeight);
                        topView.setText("正在刷新...");
                        listener.onTopRefresh();
                    } else {
                        setTopHeight(0);
                    }
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE || listener == null || bottomRefreshing) return;
        boolean hasRows = getCount() > getHeaderViewsCount() + getFooterViewsCount();
        if (hasRows && getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount() && listener.onBottomRefresh()) {
            bottomRefreshing = true;
            bottomView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
