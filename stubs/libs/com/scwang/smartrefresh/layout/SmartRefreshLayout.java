// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), which
// is not served by the registry. A vertical layout for XML that wraps one scrolling content view: a
// pull down at the top of the content refreshes (onRefresh, with the header shown until
// finishRefresh), a pull up at its end loads more (onLoadMore, if enabled, until finishLoadMore).
// autoRefresh() starts a refresh from code, as in the real library. Called members only.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private static DefaultRefreshHeaderCreator sHeaderCreator;

    private RefreshHeader header;
    private OnRefreshLoadMoreListener listener;
    private boolean enableLoadMore = true;
    private boolean refreshing = false;
    private boolean loading = false;

    private final int touchSlop;
    private final float pullDistance;
    private float downY;
    private boolean pullingDown = false;
    private boolean pullingUp = false;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A release past a fixed 60 dp counts as a pull here, while the library measures the pull
        // against the height of its header.
        pullDistance = 60 * getResources().getDisplayMetrics().density;
    }

    /**
     * Sets the creator of the header of every layout inflated afterwards
     */
    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (header == null && sHeaderCreator != null) {
            header = sHeaderCreator.createRefreshHeader(getContext(), this);
            View view = header.getView();
            // The header only switches between GONE and VISIBLE here, and nothing follows the
            // finger; the library drags the header and content along with the pull.
            view.setVisibility(GONE);
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Starts a refresh as a pull down would
     *
     * @return false if a refresh is already running
     */
    public boolean autoRefresh() {
        if (refreshing) {
            return false;
        }
        refreshing = true;
        if (header != null) {
            header.getView().setVisibility(VISIBLE);
            header.onRefreshStarted();
        }
        if (listener != null) {
            // The listener runs at once, inside this call, whereas the library calls onRefresh
            // only after the header has animated open.
            listener.onRefresh(this);
        }
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // The refresh ends at once here, while the library's finishRefresh() waits a short minimum
        // time and animates the header closed.
        refreshing = false;
        if (header != null) {
            header.onRefreshFinished();
            header.getView().setVisibility(GONE);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        // No footer is shown or hidden in this stub, unlike the library, which shows a load-more
        // footer until this call.
        loading = false;
        return this;
    }

    private void loadMore() {
        if (!enableLoadMore || loading) {
            return;
        }
        loading = true;
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    private View content() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (header == null || child != header.getView()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullingDown = false;
                pullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                return updatePull(ev.getY());
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                if (pullingDown && dy >= pullDistance) {
                    autoRefresh();
                } else if (pullingUp && -dy >= pullDistance) {
                    loadMore();
                }
                pullingDown = false;
                pullingUp = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pullingDown = false;
                pullingUp = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                return updatePull(ev.getY());
            default:
                return pullingDown || pullingUp;
        }
    }

    /**
     * A pull starts once the finger moved past the touch slop while the content cannot scroll further
     * that way
     */
    private boolean updatePull(float y) {
        View content = content();
        float dy = y - downY;
        if (!pullingDown && !pullingUp) {
            if (dy > touchSlop && !refreshing && (content == null || !content.canScrollVertically(-1))) {
                pullingDown = true;
            } else if (-dy > touchSlop && enableLoadMore && !loading
                    && (content == null || !content.canScrollVertically(1))) {
                pullingUp = true;
            }
        }
        return pullingDown || pullingUp;
    }
}
