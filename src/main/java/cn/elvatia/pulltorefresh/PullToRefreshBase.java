/*
 * Turns a ListView into a pull-to-refresh list. A zero-height loading row is added as the header
 * and another as the footer, and touch handling grows one of them as the user drags past the
 * list's top or bottom edge. Releasing with the row at least threshold pixels tall keeps it open
 * in the refreshing state and calls the listener; otherwise the row collapses. While a row is
 * refreshing, further drags go to normal scrolling until onRefreshComplete collapses it.
 */
package cn.elvatia.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新、上拉加载的列表：头部是第 0 行，尾部是最后一行，拉过阈值松手即刷新
 */
public abstract class PullToRefreshBase<T extends View> extends ListView {
    /**
     * Divides finger travel, so a 120 px drag grows the row by 60 px.
     */
    private static final float FRICTION = 2.0f;

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final LoadingLayout header;
    private final LoadingLayout footer;
    /**
     * Sixty density-independent pixels in real pixels: at density 2.0 this is 120 px, so a drag of
     * 240 px is needed to reach the release state.
     */
    private final int threshold;
    /**
     * By default only the header can be pulled.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    /**
     * The row stretched by the current gesture; null between gestures and when the gesture began
     * away from an edge.
     */
    private LoadingLayout pulling;
    /**
     * The row held open while the listener works; at most one at a time, and only
     * onRefreshComplete clears it.
     */
    private LoadingLayout refreshing;
    private float startY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context);
        footer = new LoadingLayout(context);
        // Both rows are non-selectable: the header becomes adapter position 0 and the footer the
        // last position, and each starts at zero height.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
    }

    public abstract T getRefreshableView();

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * Each call builds a new proxy over the chosen rows; with both flags false, its setters change
     * nothing.
     */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) proxy.layouts.add(header);
        if (includeEnd) proxy.layouts.add(footer);
        return proxy;
    }

    public boolean isShownHeader() {
        return refreshing == header;
    }

    public boolean isShownFooter() {
        return refreshing == footer;
    }

    public void onRefreshComplete() {
        if (refreshing != null) {
            refreshing.reset();
            refreshing = null;
        }
    }

    /**
     * True when row 0, the header, is on screen and its top has not scrolled above the top
     * padding; a list with no children counts as ready.
     */
    private boolean isReadyForPullStart() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    private boolean isReadyForPullEnd() {
        // Needs at least one child: the last adapter row, the footer, must be visible and its
        // bottom must lie inside the bottom padding.
        return getChildCount() > 0 && getLastVisiblePosition() >= getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getListPaddingBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture measures from its own down point and starts with no row chosen.
                startY = ev.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshing != null) break;
                float dy = ev.getY() - startY;
                // The row is picked once per gesture, at the first move whose direction and edge
                // allow it; dragging back past the start clamps that row to zero height instead of
                // switching to the other row.
                if (pulling == null) {
                    if (dy > 0 && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
                        pulling = header;
                    } else if (dy < 0 && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
                        pulling = footer;
                    }
                }
                if (pulling != null) {
                    // An upward drag is negative, so it is flipped for the footer; for example a
                    // dy of -300 gives a distance of 150.
                    float distance = (pulling == header ? dy : -dy) / FRICTION;
                    pulling.pull((int) Math.max(0, distance), threshold);
                    // Growing the footer pushes content down, so the list stays scrolled to its
                    // last row to keep the footer in view.
                    if (pulling == footer) setSelection(getCount() - 1);
                    // Consuming the move stops the list from scrolling while a row is stretched.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling == null) break;
                LoadingLayout released = pulling;
                pulling = null;
                // Only a real lift at or above the threshold starts a refresh; a cancel always
                // collapses the row.
                if (ev.getAction() == MotionEvent.ACTION_UP && released.height >= threshold) {
                    // Set before the listener runs, so a listener that finishes at once can still
                    // collapse the row through onRefreshComplete.
                    refreshing = released;
                    released.setRefreshing(threshold);
                    if (onRefreshListener != null) onRefreshListener.onRefresh(this);
                } else {
                    released.reset();
                }
                // The list saw the down event but none of the consumed moves, so it is sent a
                // cancel copy to end its own touch tracking.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The header or footer row: an optional image, the main label and an optional sub-label,
     * stacked and centered, with a height that follows the pull.
     */
    static class LoadingLayout extends LinearLayout implements ILoadingLayout {
        final ImageView image;
        final TextView label;
        final TextView subLabel;
        CharSequence pullLabel, releaseLabel, refreshingLabel;
        /**
         * The last height set; onTouchEvent reads it to decide whether a release refreshes.
         */
        int height;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            image = new ImageView(context);
            image.setVisibility(GONE);
            label = new TextView(context);
            subLabel = new TextView(context);
            subLabel.setVisibility(GONE);
            addView(image);
            addView(label);
            addView(subLabel);
            setHeight(0);
        }

        /** Changes the row's own params, which carry the list's header/footer view type. */
        void setHeight(int h) {
            height = h;
            ViewGroup.LayoutParams params = getLayoutParams();
            // Only the first call, from the constructor, creates params; AbsListView.LayoutParams
            // is the type ListView needs on its rows.
            if (params == null) {
                setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            } else {
                params.height = h;
                requestLayout();
            }
        }

        void pull(int distance, int threshold) {
            setHeight(distance);
            // The text switches to the release label once distance reaches the threshold; at 119
            // against 120 it still shows the pull label.
            label.setText(distance >= threshold ? releaseLabel : pullLabel);
        }

        void setRefreshing(int h) {
            setHeight(h);
            label.setText(refreshingLabel);
        }

        void reset() {
            setHeight(0);
            label.setText(pullLabel);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            this.pullLabel = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            this.refreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            this.releaseLabel = releaseLabel;
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            label.setTypeface(tf);
            subLabel.setTypeface(tf);
        }

        @Override
        public void setLoadingDrawable(Drawable imageDrawable) {
            image.setImageDrawable(imageDrawable);
            // A null drawable hides the image, so it takes no space in the row.
            image.setVisibility(imageDrawable == null ? GONE : VISIBLE);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence dateLabel) {
            subLabel.setText(dateLabel);
            // The sub-label stays hidden until some text is set.
            subLabel.setVisibility(dateLabel == null ? GONE : VISIBLE);
        }
    }

    /**
     * Forwards each setter to every row in its list, in the order the rows were added.
     */
    static class LoadingLayoutProxy implements ILoadingLayout {
        final List<LoadingLayout> layouts = new ArrayList<>();

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            for (LoadingLayout l : layouts) l.setPullLabel(pullLabel);
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            for (LoadingLayout l : layouts) l.setRefreshingLabel(refreshingLabel);
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            for (LoadingLayout l : layouts) l.setReleaseLabel(releaseLabel);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            for (LoadingLayout l : layouts) l.setTextTypeface(tf);
        }

        @Override
        public void setLoadingDrawable(Drawable imageDrawable) {
            for (LoadingLayout l : layouts) l.setLoadingDrawable(imageDrawable);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence dateLabel) {
            for (LoadingLayout l : layouts) l.setLastUpdatedLabel(dateLabel);
        }
    }
}
