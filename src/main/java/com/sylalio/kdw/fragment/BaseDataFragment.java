/*
 * Base for screens that load one bean of type T from a URL and show it. onCreateView places the
 * subclass layout from getLayoutId inside a shared frame that has a loading and error panel.
 * onActivityCreated binds that panel and then calls initData. loadData builds parameters through
 * putParams and sends them through VolleyHelper, tagged with this fragment and parsed into
 * beanClass; the result goes to bindData or to the error panel. Until the first success, errors
 * show a full-screen retry panel; afterwards they only toast. onDestroyView resets this state.
 */
package com.sylalio.kdw.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.BaseBean;
import com.sylalio.kdw.component.volley.VolleyHelper;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseDataFragment<T extends BaseBean> extends
        BaseFragment {

    protected ProgressBar progressBar;
    protected LinearLayout baseLayout;
    protected LinearLayout infoLayout;
    protected ImageView preImage;
    protected TextView preText;
    protected boolean dataLoaded = false;
    protected boolean toastOnError = true;
    protected Class<T> beanClass;
    /**
     * Main-thread handler for the delayed retry; onDestroyView removes any retry still pending.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            loadData();
        }
    };

    /**
     * Works only when the concrete class directly extends BaseDataFragment with a concrete type
     * argument: ApplyOrderDetailFragment yields AcceptOrderDetail.class. A raw subclass, or one a
     * level deeper, makes the ParameterizedType cast throw.
     */
    @SuppressWarnings("unchecked")
    protected BaseDataFragment() {
        // Bean type comes from the subclass's generic argument.
        beanClass = (Class<T>) ((ParameterizedType) getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_data, container,
                false);
        // -1 means there is no content layout; otherwise the subclass view is added after the
        // frame's own children.
        if (getLayoutId() != -1 && view instanceof ViewGroup) {
            ((ViewGroup) view)
                    .addView(getActivity().getLayoutInflater().inflate(
                            getLayoutId(), container, false));
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(savedInstanceState);
    }

    /**
     * Subclasses return their content layout; the default -1 leaves only the shared frame.
     */
    protected int getLayoutId() {
        return -1;
    }

    private void initViews(Bundle savedInstanceState) {
        baseLayout = (LinearLayout) findView(R.id.line_base);
        infoLayout = (LinearLayout) findView(R.id.line_info);
        preImage = (ImageView) findView(R.id.iv_pre);
        progressBar = (ProgressBar) findView(R.id.progress);
        preText = (TextView) findView(R.id.tv_pre);
        // Tapping the error image shows the loading state and retries after one second;
        // onDestroyView drops the task if it has not run yet.
        preImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preText.setText("加载中…");
                preImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                handler.postDelayed(reloadTask, 1000);
            }
        });
        // Runs after the frame views are bound, so subclasses can already use them.
        initData(savedInstanceState);
    }

    public void loadData() {
        // onLoadStart runs before the parameters are built and the request is sent.
        onLoadStart();
        HashMap<String, String> params = new HashMap<>();
        putParams(params);
        VolleyHelper.request(getUrl(), params, new VolleyHelper.ResponseCallback<T>() {
            @Override
            public void onSuccess(T data) {
                bindData(data);
                // The panel is hidden on the first success only; later results just rebind.
                if (!dataLoaded) {
                    dataLoaded = true;
                    infoLayout.setVisibility(View.GONE);
                }
                dismissProgressDialog();
                onLoadFinish();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // Before any success, the error message and a retry hint fill the panel. After a
                // success, an error only toasts, and only when toastOnError is set.
                if (!dataLoaded) {
                    preText.setText(errorMsg + "," + "点击重试");
                    progressBar.setVisibility(View.GONE);
                    preImage.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.VISIBLE);
                } else if (toastOnError) {
                    showToast(errorMsg);
                }
                // The progress dialog is dismissed on both paths before the subclass hooks run.
                dismissProgressDialog();
                onLoadFailed(errorCode, errorMsg);
            }
        }, this, beanClass);
    }

    /**
     * Fills the map that loadData sends; the default adds nothing.
     */
    protected void putParams(Map<String, String> params) {

    }

    protected void onLoadStart() {

    }

    protected void onLoadFinish() {

    }

    protected void onLoadFailed(String errorCode, String errorMsg) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(reloadTask);
        // Reset so that a recreated view shows the panel again until its own first success.
        dataLoaded = false;
    }

    protected abstract void bindData(T data);

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract String getUrl();

}
