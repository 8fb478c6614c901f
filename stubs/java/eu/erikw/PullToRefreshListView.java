// Stand-in for the PullToRefresh-ListView library (eu.erikw), which no registry serves: a ListView whose
// header shows the pull / refreshing texts; a pull past the threshold or setRefreshing() calls OnRefreshListener.
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Shows pull progress only as one centered text line in a header (no arrow, spinner or
 * last-updated line as in the library's header); a downward drag that starts at the list top and
 * is released past 60dp calls setRefreshing(), which notifies the listener until
 * onRefreshComplete() hides the header, and item clicks are reported with positions shifted past
 * that header.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final TextView headerText;
    private final float threshold;
    private String pullToRefreshText = "", releaseToRefreshText = "", refreshingText = "";
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private float pullStartY = -1;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 60 * context.getResources().getDisplayMetrics().density;
        int pad = (int) (threshold / 4);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setPadding(pad, pad, pad, pad);
        headerText.setVisibility(View.GONE);
        FrameLayout header = new FrameLayout(context);
        header.addView(headerText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setTextPullToRefresh(String text) {
        pullToRefreshText = text;
    }

    public void setTextReleaseToRefresh(String text) {
        releaseToRefreshText = text;
    }

    public void setTextRefreshing(String text) {
        refreshingText = text;
    }

    public void setRefreshing() {
        refreshing = true;
        showHeader(refreshingText);
        if (onRefreshListener != null)
            onRefreshListener.onRefresh();
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerText.setVisibility(View.GONE);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!refreshing) {
            float pulled = ev.getY() - pullStartY;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
                    pullStartY = atTop ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pullStartY >= 0 && pulled > 0)
                        showHeader(pulled > threshold ? releaseToRefreshText : pullToRefreshText);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (pullStartY >= 0 && pulled > threshold && ev.getActionMasked() == MotionEvent.ACTION_UP)
                        setRefreshing();
                    else
                        headerText.setVisibility(View.GONE);
                    pullStartY = -1;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void showHeader(String text) {
        headerText.setText(text);
        headerText.setVisibility(View.VISIBLE);
    }
}
