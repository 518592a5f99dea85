/*
 * A paged list screen that pairs a pull-to-refresh frame with a load-more list container and
 * fetches pages over the network. After the activity is created, the views are bound and handlers
 * are wired so that a pull-down reloads page one and reaching the list's end requests the next
 * page; both paths go through requestPage. That method builds the request parameters and, on
 * success, creates the adapter from the first response, then replaces or appends items in dataList
 * and switches between the list and the placeholder. The page counter, dataList, adapter and the
 * contentShown/empty flags are shared state that the callbacks update.
 */
package com.sylalio.kdw.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.BaseListBean;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.view.LoadMoreFooter;
import com.sylalio.kdw.view.ptr.loadmore.LoadMoreContainer;
import com.sylalio.kdw.view.ptr.loadmore.LoadMoreHandler;
import com.sylalio.kdw.view.ptr.loadmore.LoadMoreListViewContainer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 带下拉刷新和加载更多功能的列表Fragment，继承自BaseFragment
 * 
 * @param <T>
 *            指代 列表的项类型
 * @param <E>
 *            指代 列表项的所在的列表实体，
 *            该实体为JavaBean，继承自BaseListBean
 */
public abstract class BaseListFragment<T, E extends BaseListBean<T>> extends BaseFragment {
    protected LinearLayout lineBase;
    protected ListView listView;
    protected PtrClassicFrameLayout ptrFrame;
    protected LoadMoreListViewContainer loadMoreContainer;
    // 列表为空时显示的占位标志
    protected LinearLayout lineInfo;
    protected ImageView emptyImage;
    protected ProgressBar loadingBar;
    protected TextView placeholderText;

    /**
     * Created lazily by createAdapter on the first successful refresh and reset to null in
     * onDestroyView.
     */
    protected BaseAdapter adapter;

    /** List data set **/
    protected ArrayList<T> dataList;
    /**
     * Bound to the main looper, so retryTask always runs on the UI thread, which requestPage needs
     * for setAdapter.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            // retry loading data
            loadFirstPage();
        }
    };

    /**
     * When content is already on screen, errors are shown as a toast only if this is true.
     */
    protected boolean toastOnError = true;
    /**
     * Decides how onError reports a failure: with the retry placeholder while false, or with a
     * toast once the list is visible.
     */
    protected boolean contentShown = false;// 列表已显示
    protected boolean empty = false;// 列表为空
    /**
     * Set to true when a request starts and back to false at the end of either callback.
     */
    protected AtomicBoolean loading = new AtomicBoolean(false);
    /** Page begin with 1 **/
    private int page = 1;
    
    protected Class<E> entityClass;

    @SuppressWarnings("unchecked")
	public BaseListFragment() {
		// Requires the concrete subclass to extend this class directly with real type arguments:
		// for a subclass of BaseListFragment<Item, ItemList>, index 1 gives ItemList.class, which
		// VolleyHelper uses to parse the response.
		ParameterizedType type = (ParameterizedType)getClass().getGenericSuperclass();
        entityClass = (Class<E>)(type.getActualTypeArguments()[1]);
	}

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_list, container, false);
    }

    @Override
	public void onActivityCreated(@Nullable Bundle bundle) {
		super.onActivityCreated(bundle);
		initViews();
	}

	private void initViews() {
		lineBase = (LinearLayout) findView(R.id.line_base);
        listView = (ListView) findView(R.id.list);
        ptrFrame = (PtrClassicFrameLayout) findView(R.id.list_ptr_frame);
        loadMoreContainer = (LoadMoreListViewContainer) findView(R.id.list_view_container);
        lineInfo = (LinearLayout)findView(R.id.line_info);
        emptyImage = (ImageView) findView(R.id.iv_pre);
        loadingBar = (ProgressBar) findView(R.id.progress);
        placeholderText = (TextView) findView(R.id.tv_pre);

        // Only these four views are checked; any of them missing from the layout fails fast here.
        if (listView == null || ptrFrame == null || loadMoreContainer == null || lineInfo == null) {
            throw new NullPointerException("ContentView is not contain fragment_base_list");
        }

        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-down is allowed only while no load-more is running and the list is scrolled
				// to its top.
				return !loadMoreContainer.isLoadingMore() && PtrDefaultHandler.checkContentCanBePulledDown(frame,listView,header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Load-more stays off during a refresh so the two requests cannot overlap; both
				// callbacks turn it back on.
				loadMoreContainer.setLoadMoreEnabled(false);
                loadFirstPage();
				
			}
		});

        LoadMoreFooter footer = new LoadMoreFooter(getContext());
        loadMoreContainer.setLoadMoreView(footer);
        loadMoreContainer.setLoadMoreUIHandler(footer);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler(){

			@Override
			public void onLoadMore(LoadMoreContainer container) {
				loadNextPage();
			}
        });

        emptyImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                placeholderText.setText("加载中…");
                emptyImage.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                // The retry starts after 1000 ms so the loading state is visible; onDestroyView
                // removes this pending task.
                handler.postDelayed(retryTask, 1000);
            }
        });

        setupListeners();
	}

	/**
     * Called before each page request
     */
    protected void onLoadStart() {}

    /**
     * Called after data loaded.
     * @param refresh true: the first page was reloaded. false: the next page was appended
     */
    protected void onDataLoaded(boolean refresh) {};

    /**
     * Called after load failed
     */
    protected void onLoadFailed(String code, String message) {};

    /**
     * Called at the end of view setup in onActivityCreated(), you can setup listeners for views
     */
    protected abstract void setupListeners();

    /**
     * Abstract method. Override this method to get adapter for base list fragment to fill data.
     * @param entity Entity to create adapter which parsed from server response.
     * @return adapter.
     */
    protected abstract BaseAdapter createAdapter(E entity);

    protected abstract String getRequestUrl();

    protected void addRequestParams(Map<String, String> params) {}
    private void requestPage(final boolean refresh) {
        loading.set(true);
        onLoadStart();

        // Kept so that a failed refresh can restore the page number it overwrote.
        final int previousPage = page;
        if (refresh) {
            page = 1;
        }
        Map<String,String> params = new HashMap<String, String>();
        // The page starts at 1 and grows by one after each success: the first load sends 1 and
        // leaves 2, the next loadNextPage sends 2 and leaves 3, and a refresh sends 1 again.
        params.put("page", getPage() + "");
        // A fixed page size of 10, matched by the hasMore test below.
        params.put("pageNum", "10");
        // The first page always sends "-1"; later pages send whatever a subclass returns from
        // getPreviousId.
        params.put("previousId", page == 1 ? "-1" : getPreviousId());
        addRequestParams(params);
        VolleyHelper.request(getRequestUrl(), params, new VolleyHelper.ResponseCallback<E>() {
            @Override
            public void onSuccess(E bean) {
                // Incremented on every success, refresh or not, so page always holds the next page
                // to ask for.
                page ++;
                if (refresh) {
                    if (adapter == null) {
                        // use setAdapter, so this method requestPage(boolean) can only be called in UI thread.
                        adapter = createAdapter(bean);
                        listView.setAdapter(adapter);
                    }
                    if (dataList == null) {
                        // reference to Adapter's list.
                        dataList = bean.getList();
                    } else {
                        dataList.clear();
                        dataList.addAll(bean.getList());
                        adapter.notifyDataSetChanged();
                        listView.setSelection(0); // scroll back to top
                    }
                } else {
                    // Appending requires a successful refresh before it, since only the refresh
                    // branch sets dataList and adapter.
                    dataList.addAll(bean.getList());
                    adapter.notifyDataSetChanged();
                }

                // An empty first page shows the no-items placeholder; a non-empty one shows the
                // list.
                empty = dataList.size() == 0;
                if (empty) {
                    showEmpty();
                } else {
                    showContent();
                }
                loadMoreContainer.setLoadMoreEnabled(true);
                // Fewer than 10 items means there are no more pages; for example, 7 items gives
                // hasMore false and 10 gives true.
                loadMoreContainer.loadMoreFinish(false, bean.getList().size() < 10 ? false : true);

                ptrFrame.refreshComplete();

                dismissProgressDialog();
                onDataLoaded(refresh);
                loading.set(false);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // Only a refresh changed page, so only a refresh restores it.
                if (refresh) {
                    page = previousPage;
                }
                // With no list visible the error goes on the placeholder, and tapping the image
                // retries.
                if (! contentShown) {
                    placeholderText.setText(errorMessage + ",点击重试");
                    loadingBar.setVisibility(View.GONE);
                    emptyImage.setImageResource(R.drawable.no_network);
                    emptyImage.setVisibility(View.VISIBLE);
                    lineInfo.setVisibility(View.VISIBLE);
                } else {
                    if (toastOnError) {
                        showToast(errorMessage);
                    }
                }

                loadMoreContainer.setLoadMoreEnabled(true);
                // hasMore stays true after an error so that scrolling to the end can try again.
                loadMoreContainer.loadMoreFinish(false, true);
                ptrFrame.refreshComplete();

                dismissProgressDialog();
                onLoadFailed(errorCode, errorMessage);
                loading.set(false);
            }
        }, this, entityClass);
    }

    /**
     * Clearing contentShown lets a later showContent show the list again and makes errors use the
     * placeholder.
     */
    public void showEmpty() {
        contentShown = false;
        ptrFrame.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        emptyImage.setImageResource(R.drawable.no_item);
        placeholderText.setText("暂时还没有记录哦");
        emptyImage.setVisibility(View.VISIBLE);
        lineInfo.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        empty = (dataList.size() == 0);
        // Visibility changes only on the switch from hidden to shown; repeated calls with content
        // already visible do nothing.
        if (!empty && !contentShown) {
            contentShown = true;
            ptrFrame.setVisibility(View.VISIBLE);
            lineInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Load the first page
     */
    public void loadFirstPage() {
        requestPage(true);
    }

    /**
     * Refresh contents in listView
     * @param show show loading placeholder(include progressbar)
     */
    public void refresh(boolean show) {
        // With show true, the list is hidden and the spinner placeholder appears until the
        // response arrives.
        if (show) {
            contentShown = false;
            ptrFrame.setVisibility(View.GONE);
            // refresh show loading bar
            placeholderText.setText("加载中…");
            emptyImage.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            lineInfo.setVisibility(View.VISIBLE);
        }
        loadFirstPage();
    }

    /**
     * Load the next page
     */
    public void loadNextPage() {
        requestPage(false);
    }

    /**
     * Value sent as previousId for pages after the first, "-1" by default
     */
    public String getPreviousId() {
        // Subclasses override this to give the id sent with pages after the first.
        return "-1";
    }

    protected int getPage() {
        return page;
    }

    protected BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending retry is cancelled so it cannot run against a destroyed view.
        handler.removeCallbacks(retryTask);
        contentShown = false;
        empty = false;
        // Cleared so that the next view's first refresh builds a new adapter and list instead of
        // using the old ones.
        adapter = null;
        dataList = null;
    }
}
