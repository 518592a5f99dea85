/*
 * Shared base for the app's screens, covering window setup, analytics reporting, the progress
 * dialog, toasts and the keyboard. Before the framework restores state, onCreate reconnects the IM
 * manager if the application flags a restore. It then makes the status bar translucent with dark
 * icons and sets resize input mode. Each resume and pause reports the session, plus a page start
 * or end named by getPageName() or the class simple name. Both setContentView overrides push the
 * title_rel bar below the status bar, and onDestroy cancels this activity's Volley requests.
 */
package com.sylalio.kdw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.sylalio.kdw.R;
import com.sylalio.kdw.application.ApplicationController;
import com.sylalio.kdw.component.rongim.RongImManager;
import com.sylalio.kdw.component.volley.VolleyHelper;
import com.sylalio.kdw.fragment.dialog.ProgressDialogFragment;
import com.sylalio.kdw.util.Logger;
import com.sylalio.kdw.util.PreferenceHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Lazily created by getProgressDialog; after recreation it is re-bound to the fragment the
     * manager restored under tag "dialog", so dismissProgressDialog acts on the dialog actually on
     * screen.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * On by default; a subclass that calls setPageTracking(false) before its first onResume
     * reports neither page start nor page end, so the two stay paired.
     */
    private boolean pageTracking = true;
    private Toast toast;

    private Handler handler = new Handler();
    /**
     * Re-applies dark status bar icons (type 1); posted 200 ms after every resume.
     */
    private Runnable statusBarUpdater = new Runnable() {
        @Override
        public void run() {
            setStatusBarMode(BaseActivity.this, 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Checked before super.onCreate, which restores fragments, so the IM connection is started
        // first; the flag is cleared before connecting so only the first recreated activity
        // reconnects.
        if (savedInstanceState != null) {
            if (ApplicationController.getInstance().isRestoreIm()) {
                ApplicationController.getInstance().setRestoreIm(false);
                RongImManager.getInstance().connect();
                Logger.e("restore IM");
            }
        }

        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Must follow super.onCreate, since restored fragments are only findable after it.
            progressDialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
        }
        // 设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A translucent status bar lets content draw underneath it, which is why
            // adjustTitleMargin shifts the title bar down.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            setStatusBarMode(this, 1);
        }
        // Resize mode shrinks the window while the soft keyboard is shown instead of panning it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        handler.postDelayed(statusBarUpdater, 200);

        if(pageTracking) {
            String pageName = getPageName();
            // The default getPageName returns null, so every subclass that doesn't override it
            // reports its simple class name; onPause uses the same rule so start and end names
            // match.
            MobclickAgent.onPageStart(TextUtils.isEmpty(pageName) ? getClass().getSimpleName() : pageName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if(pageTracking) {
            String pageName = getPageName();
            MobclickAgent.onPageEnd(TextUtils.isEmpty(pageName) ? getClass().getSimpleName() : pageName);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after inflation so title_rel can be found in the new layout.
        adjustTitleMargin();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        adjustTitleMargin();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only logged-in sessions mark the IM connection for restore on recreation.
        if (ApplicationController.isLoggedIn()) {
            PreferenceHelper.putBoolean(ApplicationController.getInstance(), "restore_im", true);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so pending Volley responses tied to this activity are
        // dropped rather than delivered to a dead screen.
        releaseResources();
        super.onDestroy();
    }

    /**
     * Get progress bar dialog
     *
     * @return
     */
    public ProgressDialogFragment getProgressDialog() {
        // Never returns null, so the null checks in show and dismiss always pass.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
        }
        return progressDialog;
    }

    /**
     * Show progress bar dialog
     */
    public void showProgressDialog() {
        if (getProgressDialog() != null) {
            // The "dialog" tag is what onCreate and dismissProgressDialog look up.
            getProgressDialog().show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Hide progress bar dialog
     */
    public void dismissProgressDialog() {
        // Dismisses only when a "dialog" fragment is attached; state loss is allowed so this also
        // works after onSaveInstanceState.
        if (getProgressDialog() != null && getSupportFragmentManager().findFragmentByTag("dialog") != null) {
            getProgressDialog().dismissAllowingStateLoss();
        }
    }

    /**
     * Cancel requests bound to this activity
     */
    public void releaseResources() {
        VolleyHelper.cancelRequests(this);
    }

    public void showToast(String message, int duration) {
        // The first call inflates toast_layout and stores its TextView as the root's tag; later
        // calls reuse the same Toast and only swap the text, so the first duration sticks:
        // showToast("a", LENGTH_LONG) then showToast("b") shows "b" for the long duration.
        if (toast != null) {
            TextView msg = (TextView) toast.getView().getTag();
            msg.setText(message);
        } else {
            View toastContainer = getLayoutInflater().inflate(R.layout.toast_layout, null);
            TextView msg = (TextView) toastContainer.findViewById(R.id.tv_msg);
            msg.setText(message);
            toastContainer.setTag(msg);

            toast = new Toast(this);
            toast.setDuration(duration);
            toast.setView(toastContainer);
        }
        toast.show();
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public void showToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public <T extends View> T findView(int id) {
        // Unchecked cast: a view of another type throws ClassCastException at the caller's
        // assignment, and a missing id yields null.
        return (T) findViewById(id);
    }

    /**
     * Create intent to the specified class.
     *
     * @param destClass
     * @return
     */
    public Intent createIntent(Class<?> destClass) {
        return new Intent(this, destClass);
    }

    /**
     * used to hide keyboard after response on click
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs a focused view because its window token identifies the keyboard to hide.
        if (imm.isActive() && getWindow().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showKeyboard(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Toggles rather than shows, so a keyboard already visible is hidden by this call.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        // Subclasses call super.onClick first so every click they handle also dismisses the
        // keyboard.
        hideKeyboard();
    }

    /**
     * 设置状态栏字体图标为深色
     *
     * @param activity
     * @param type          0:白色字体图标（即关闭），1:深色字体图标
     */
    public void setStatusBarMode(Activity activity, int type) {

        // Reads hidden flag constants by reflection and calls setExtraFlags(value, mask): type 0
        // passes the transparent flag as both value and mask, type 1 sets the transparent and dark
        // bits, and any other type writes 0 under the dark-bit mask; any reflection failure is
        // logged and the bar is left as it was.
        if (ApplicationController.getInstance().isMiuiDevice()) {
            Class<? extends Window> clazz = activity.getWindow().getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT").getInt(layoutParams);
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (type == 0) {
                    //清除黑色字体
                    extraFlagField.invoke(activity.getWindow(), field, field);
                } else if (type == 1) {
                    //设置沉浸状态栏，黑色字体
                    extraFlagField.invoke(activity.getWindow(), field | darkModeFlag, field | darkModeFlag);
                } else {
                    //清除深色字体标志
                    extraFlagField.invoke(activity.getWindow(), 0, darkModeFlag);
                }
            } catch (Exception e) {
                Logger.e(e.toString());
            }
        } else if (ApplicationController.getInstance().isMeizuDevice()) {
            // Reads a hidden bit constant and a hidden int field on the window attributes by
            // reflection; type 1 ORs the bit in, any other type clears it, and setAttributes
            // writes the params back.
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (type == 1) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                activity.getWindow().setAttributes(lp);
            } catch (Exception e) {
                Logger.e(e.toString());
            }

        }
    }

    /**
     * The margin is assigned, not added, so repeated calls are harmless; the cast assumes
     * title_rel sits in a LinearLayout, otherwise it throws ClassCastException, and layouts
     * without title_rel are skipped.
     */
    public void adjustTitleMargin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //标题栏下移状态栏高度
            final RelativeLayout titleWrapper = findView(R.id.title_rel);
            if (titleWrapper != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleWrapper.getLayoutParams();
                params.topMargin = ApplicationController.getInstance().getStatusBarHeight();
                titleWrapper.setLayoutParams(params);
            }
        }
    }

    public void setPageTracking(boolean pageTracking) {
        this.pageTracking = pageTracking;
    }

    /**
     * Override to give analytics a page name; null or empty falls back to the class simple name.
     */
    protected String getPageName() {
        return null;
    }
}
