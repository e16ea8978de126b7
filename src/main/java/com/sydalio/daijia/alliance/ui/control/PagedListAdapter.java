/*
 * Base list adapter that loads data one page at a time, starting at page 0, and appends each
 * page's items. Subclasses supply fetchPage, which must later report back through onDataLoaded or
 * onLoadError, plus onReset, createView and bindView. getView asks for the next page near the end
 * of the list. Results update the owning GpListView's spinner, footer and empty panel, and notify
 * an optional LoadListener. attachListView must run before any page loads.
 */
package com.sydalio.daijia.alliance.ui.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sydalio.daijia.alliance.net.ApiError;
import com.sydalio.daijia.alliance.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class PagedListAdapter<T> extends BaseAdapter {

    public interface LoadListener {
        void onRefreshStart();

        void onLoadResult(boolean error);
    }

    private List<T> items = new ArrayList<>();

    LoadListener loadListener;

    /**
     * The last page that loaded; the next request asks for page + 1.
     */
    private int page = 0;

    /**
     * The page of the latest request, set before fetching. Errors use it to choose between the
     * footer error and a toast.
     */
    private int requestedPage = 0;

    /**
     * Set once an empty page arrives, which stops getView from asking for more. A loaded page 0
     * clears it.
     */
    private boolean endReached = false;

    private boolean loading = false;

    protected GpListView listView;

    /**
     * Only page 0 fires onRefreshStart. fetchPage runs last, after loading is set, so a result
     * that arrives at once still clears the flag.
     */
    private void startLoad(int pageToLoad) {
        requestedPage = pageToLoad;
        loading = true;
        if (pageToLoad == 0 && loadListener != null) {
            loadListener.onRefreshStart();
        }
        fetchPage(pageToLoad);
    }

    protected abstract void onReset();

    protected abstract void fetchPage(int page);

    /**
     * data must be non-null. Example: page 0 with 10 items clears the list, stores the 10 and
     * shows the footer spinner. Page 1 with 0 items then sets endReached and shows the no-more
     * footer. An empty page 0 hides the footer and shows the empty panel instead.
     */
    protected void onDataLoaded(int loadedPage, List<T> data) {
        loading = false;
        page = loadedPage;
        if (loadedPage == 0) {
            endReached = false;
            items.clear();
        }
        if (data.size() == 0) {
            endReached = true;
        }
        items.addAll(data);
        notifyDataSetChanged();
        listView.hideRefresh();

        if (data.size() == 0) {
            if (loadedPage == 0) {
                listView.hideFooter();
            } else {
                listView.showFooterNoMore();
            }
        } else {
            listView.showFooterLoading();
        }
        if (loadListener != null) {
            loadListener.onLoadResult(false);
        }

        if (items.size() == 0) {
            listView.showEmpty();
        } else {
            listView.hideEmpty();
        }
    }

    /**
     * Items are left as they were, so a failed refresh keeps the old list; the panel shows the
     * error only when nothing has loaded.
     */
    protected void onLoadError(ApiError error) {
        loading = false;
        // Cancelled requests are ignored
        if (error.status != ApiError.ERROR_CODE_CANCEL) {
            // A failed later page shows the footer's retry button. A failed refresh stops the
            // spinner and shows the error as a toast.
            if (requestedPage > 0) {
                listView.showFooterError();
            } else {
                listView.hideRefresh();
                ToastUtil.showShortToast(error.toString());
            }
            if (loadListener != null) {
                loadListener.onLoadResult(true);
            }

            if (items.size() == 0) {
                listView.showLoadError();
            }
        }
    }

    void attachListView(GpListView listView) {
        this.listView = listView;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    protected abstract View createView(T data);

    protected abstract void bindView(T data, View view);

    public List<T> getItems() {
        return items;
    }

    /**
     * Lets the subclass clear its own request state; items and page stay as they are.
     */
    void reset() {
        onReset();
        loading = false;
    }

    public void refresh() {
        reset();
        startLoad(0);
    }

    public void retry() {
        loadNextPage();
    }

    /**
     * page holds the last page that succeeded. If page 2 loaded and page 3 failed, retry asks for
     * page 3 again. Calls made during a pending load, a refresh's too, are ignored.
     */
    public void loadNextPage() {
        // When page 0 was the last request and nothing is pending, the subclass is reset again
        // before the next page is requested.
        if (requestedPage == 0 && !loading) {
            reset();
        } else if (loading) {
            return;
        }
        listView.showFooterLoading();
        startLoad(page + 1);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Load the next page when getting close to the end of the list
        if (items.size() > 0 && items.size() - position <= 2 && !endReached) {
            // With 10 items, positions 8 and 9 reach this call. Further calls while that page is
            // pending return early in loadNextPage.
            loadNextPage();
        }

        // A recycled view skips createView, so bindView must set every field it uses.
        if (convertView == null) {
            convertView = createView(items.get(position));
        }
        bindView(items.get(position), convertView);
        return convertView;
    }
}
