/*
 * Common base for the app's fragments, with shared helpers for views, intents, toasts, the
 * keyboard and the host activity's progress dialog. Visibility changes from setUserVisibleHint go
 * to the onVisible and onInvisible hooks. onResume and onPause report page start and end to
 * MobclickAgent under getPageName or the class name. onDestroy cancels VolleyHelper requests
 * tagged with this fragment, and onActivityCreated offsets the title bar.
 */
package com.sylalio.kdw.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.activity.BaseActivity;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.fragment.dialog.ProgressDialogFragment;

public class BaseFragment extends Fragment implements View.OnClickListener {

    private Toast toast;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super stores it, so the hook called matches the stored value.
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onVisible() {

    }

    protected void onInvisible() {

    }

    public ProgressDialogFragment getProgressDialog() {
        // Requires the host to be a BaseActivity; returns null when the fragment is detached.
        return getActivity() != null ? ((BaseActivity) getActivity())
                .getProgressDialog() : null;
    }

    public void showProgressDialog() {
        if (getProgressDialog() != null) {
            // Shown under tag "dialog", which is the tag dismissProgressDialog looks up.
            getProgressDialog().show(getFragmentManager(), "dialog");
        }
    }

    public void dismissProgressDialog() {
        // Dismisses only when a fragment tagged "dialog" is in this fragment's manager; the
        // state-loss variant still works after state has been saved.
        if (getProgressDialog() != null && getFragmentManager() != null
                && getFragmentManager().findFragmentByTag("dialog") != null) {
            getProgressDialog().dismissAllowingStateLoss();
        }
    }

    public void showToast(String message, int duration) {
        // One Toast per fragment is reused. Later calls change its text through the TextView kept
        // in the view's tag, so the duration stays the one from the first call.
        if (toast != null) {
            ((TextView) toast.getView().getTag()).setText(message);
        } else {
            View view = getActivity().getLayoutInflater().inflate(
                    R.layout.toast_layout, null);
            TextView messageText = (TextView) view.findViewById(R.id.tv_msg);
            messageText.setText(message);
            view.setTag(messageText);
            toast = new Toast(getActivity());
            toast.setDuration(duration);
            toast.setView(view);
        }
        toast.show();
    }

    public void showToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public void hideKeyboard() {
        InputMethodManager imManager = ((InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        // Hides the keyboard only when the window has a focused view, because its token is needed.
        if (imManager.isActive()
                && getActivity().getWindow().getCurrentFocus() != null) {
            imManager.hideSoftInputFromWindow(getActivity().getWindow()
                    .getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showKeyboard(EditText editText) {
        if (editText != null) {
            // toggleSoftInput toggles, so calling it while the keyboard is already shown hides it.
            editText.requestFocus();
            ((InputMethodManager) editText.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // Unchecked cast to the caller's type; getView is null before onCreateView, so callers
        // must use this after the view exists.
        return (T) getView().findViewById(viewId);
    }

    public Intent newIntent(Class<?> clazz) {
        return new Intent(getActivity(), clazz);
    }

    @Override
    public void onDestroy() {
        // Cancels requests tagged with this fragment, as BaseDataFragment tags its loads.
        VolleyHelper.cancelRequests(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Subclasses call super first, so every handled tap hides the keyboard and moves focus to
        // the root view.
        hideKeyboard();
        if (getView() != null) {
            getView().requestFocus();
        }
    }

    // On API 19+ the title bar is pushed down by the status bar height.
    public void initTitleBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout layout = findView(R.id.title_rel);
            if (layout != null) {
                // Assumes title_rel sits inside a LinearLayout, since its params are cast to
                // LinearLayout.LayoutParams.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                params.topMargin = ApplicationController.getInstance().getStatusBarHeight();
                layout.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String pageName = getPageName();
        // Falls back to the class simple name; onPause uses the same rule, so start and end events
        // match.
        MobclickAgent.onPageStart(TextUtils.isEmpty(pageName) ? getClass().getSimpleName() : pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        String pageName = getPageName();
        MobclickAgent.onPageEnd(TextUtils.isEmpty(pageName) ? getClass().getSimpleName() : pageName);
    }

    /**
     * Override to give a page name; null or empty means the class simple name is used.
     */
    protected String getPageName(){
        return null;
    }
}
