// Stand-in for the SmartRefreshLayout library: what the screens hold a refresh layout as.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Ends the refreshing state that a pull down started. */
    void finishRefresh();

    /** Ends the loading state that a pull up started. */
    void finishLoadMore();
}
