/*
 * A pull-to-refresh list whose refreshable view is the list itself, so getRefreshableView returns
 * this same object.
 */
package cn.elvatia.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListView getRefreshableView() {
        return this;
    }
}
