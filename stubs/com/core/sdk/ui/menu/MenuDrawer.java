// Stand-in for the maker's SDK (com.core.sdk): a left side drawer; the content slides right to show the menu.
package com.core.sdk.ui.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MenuDrawer extends ViewGroup {

    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_DRAGGING = 2;
    public static final int STATE_OPENING = 4;
    public static final int STATE_OPEN = 8;

    public interface OnDrawerStateChangeListener {
        void onDrawerStateChange(int oldState, int newState);

        void onDrawerSlide(float openRatio, int offsetPixels);
    }

    /** Asked for each view under a starting horizontal drag; true keeps the drag for that view. */
    public interface OnInterceptMoveEventListener {
        boolean isViewDraggable(View v, int dx, int x, int y);
    }

    private final FrameLayout menuContainer;
    private final FrameLayout contentContainer;
    private final int touchSlop;
    private OnDrawerStateChangeListener stateListener;
    private OnInterceptMoveEventListener interceptListener;
    private int state = STATE_CLOSED;
    private int offset;
    private int menuWidth;
    private ValueAnimator animator;
    private float downX, downY, lastX;
    private boolean dragging;

    public MenuDrawer(Context context) {
        super(context);
        menuContainer = new FrameLayout(context);
        contentContainer = new FrameLayout(context);
        addView(menuContainer);
        addView(contentContainer);
        menuContainer.setVisibility(INVISIBLE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ViewGroup getMenuContainer() {
        return menuContainer;
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public void setMenuView(int layoutResId) {
        menuContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, true);
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        stateListener = listener;
    }

    public void setOnInterceptMoveEventListener(OnInterceptMoveEventListener listener) {
        interceptListener = listener;
    }

    public void openMenu(boolean animate) {
        moveTo(true, animate);
    }

    public void closeMenu(boolean animate) {
        moveTo(false, animate);
    }

    public void closeMenu() {
        closeMenu(true);
    }

    public boolean isMenuVisible() {
        return state != STATE_CLOSED;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        menuWidth = width * 4 / 5;
        menuContainer.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        contentContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        menuContainer.layout(0, 0, menuWidth, b - t);
        contentContainer.layout(0, 0, r - l, b - t);
        int settled = state == STATE_OPEN ? menuWidth : 0;
        if ((state == STATE_OPEN || state == STATE_CLOSED) && offset != settled) setOffset(settled);
    }

    private void moveTo(final boolean open, boolean animate) {
        if (animator != null) animator.cancel();
        final int target = open ? menuWidth : 0;
        if (!animate || offset == target) {
            setOffset(target);
            setState(open ? STATE_OPEN : STATE_CLOSED);
            return;
        }
        setState(open ? STATE_OPENING : STATE_CLOSING);
        final ValueAnimator anim = ValueAnimator.ofInt(offset, target).setDuration(250);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setOffset((Integer) a.getAnimatedValue());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator a) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (animator == anim) animator = null;
                if (canceled) return;
                setOffset(target);
                setState(open ? STATE_OPEN : STATE_CLOSED);
            }
        });
        animator = anim;
        anim.start();
    }

    private void setOffset(int px) {
        offset = px;
        contentContainer.setTranslationX(px);
        menuContainer.setVisibility(px > 0 ? VISIBLE : INVISIBLE);
        if (stateListener != null) {
            stateListener.onDrawerSlide(menuWidth > 0 ? px / (float) menuWidth : 0f, px);
        }
    }

    private void setState(int newState) {
        if (newState == state) return;
        int old = state;
        state = newState;
        if (stateListener != null) stateListener.onDrawerStateChange(old, newState);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // a touch on the slid-out content closes the menu (on release, or by dragging it back)
                return state == STATE_OPEN && downX > offset;
            case MotionEvent.ACTION_MOVE:
                return dragging || startDragIfHorizontal(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDragIfHorizontal(ev)) {
                    int next = Math.max(0, Math.min(menuWidth, offset + Math.round(ev.getX() - lastX)));
                    lastX = ev.getX();
                    setOffset(next);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    moveTo(offset > menuWidth / 2, true);
                } else if (state == STATE_OPEN && ev.getX() > offset) {
                    closeMenu(true);
                }
                return true;
            default:
                return true;
        }
    }

    private boolean startDragIfHorizontal(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) return false;
        if (state == STATE_CLOSED && (dx < 0 || isChildDraggable(contentContainer, (int) dx,
                (int) (ev.getX() - contentContainer.getLeft() - contentContainer.getTranslationX()),
                (int) (ev.getY() - contentContainer.getTop())))) {
            return false;
        }
        if (state == STATE_OPEN && dx > 0) return false;
        if (animator != null) animator.cancel();
        dragging = true;
        lastX = ev.getX();
        setState(STATE_DRAGGING);
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /** True when a view under (x, y) of the group keeps a horizontal drag of dx for itself. */
    private boolean isChildDraggable(ViewGroup group, int dx, int x, int y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE) continue;
            int cx = x - child.getLeft() - (int) child.getTranslationX();
            int cy = y - child.getTop() - (int) child.getTranslationY();
            if (cx < 0 || cy < 0 || cx >= child.getWidth() || cy >= child.getHeight()) continue;
            if (interceptListener != null && interceptListener.isViewDraggable(child, dx, cx, cy)) return true;
            if (child.canScrollHorizontally(-dx)) return true;
            if (child instanceof ViewGroup && isChildDraggable((ViewGroup) child, dx,
                    cx + child.getScrollX(), cy + child.getScrollY())) {
                return true;
            }
        }
        return false;
    }
}
