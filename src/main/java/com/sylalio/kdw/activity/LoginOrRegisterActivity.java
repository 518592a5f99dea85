/*
 * Drives the login/register screen: on start it reads the saved "user_phone" preference and puts
 * either the password fragment (given that number as "phoneNum") or the phone-input fragment into
 * the R.id.fragment container. Later steps move forward through replaceFragment, which hides the
 * current fragment and adds the next one on the back stack, while pushTitle and popTitle keep a
 * title list in step so the header shows its last entry. The on-screen back button and the system
 * back both pop a title before the fragment back stack pops, and the change-account link swaps the
 * root fragment between the two login modes.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.util.PreferenceHelper;
import com.sylalio.kdw.fragment.AccountInputPasswordFragment;
import com.sylalio.kdw.fragment.AccountInputPhoneFragment;

import java.util.ArrayList;

/**
 * 登录/注册界面
 *
 */
public class LoginOrRegisterActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView, changeAccountView;
    /**
     * Titles in display order; the last one is in the header, and each fragment pushed with
     * replaceFragment needs a matching pushTitle so back presses stay in step.
     */
    private ArrayList<String> titleStack;
    private String userPhone;
    /**
     * True when a non-empty phone was saved; it picks the start fragment and the direction
     * switchAccountMode swaps in.
     */
    private boolean hasPhone = false;

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the support library's saved fragment state stops the fragment manager from
        // restoring old fragments, so the fresh add below does not put a second fragment over a
        // restored one.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_or_register);
        adjustTitleMargin();
        titleStack = new ArrayList<String>();
        titleView = findView(R.id.title);
        backButton = findView(R.id.back);
        changeAccountView = findView(R.id.tv_changer_account);

        fragmentManager = getSupportFragmentManager();

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        changeAccountView.setOnClickListener(this);
        changeAccountView.setText(getString(R.string.login_or_register_change_account));

        userPhone = PreferenceHelper.getString(this, "user_phone", "");
        // The preference defaults to "", so a missing value counts as no saved phone.
        hasPhone = !userPhone.equals("");

        if (hasPhone) {
            titleStack.add(getString(R.string.login_or_register_title_login));
            titleView.setText(titleStack.get(0));
            changeAccountView.setVisibility(View.VISIBLE);
            AccountInputPasswordFragment passwordFragment = new AccountInputPasswordFragment();
            Bundle bundle = new Bundle();
            bundle.putString("phoneNum", userPhone);
            passwordFragment.setArguments(bundle);
            // Added without a back stack entry, so back on this root fragment leaves the activity.
            fragmentManager.beginTransaction().add(R.id.fragment, passwordFragment, "AccountInputPasswordFragment").commit();
        } else {
            titleStack.add(getString(R.string.login_or_register_title_phone));
            titleView.setText(titleStack.get(0));
            fragmentManager.beginTransaction().add(R.id.fragment, new AccountInputPhoneFragment(), "AccountLoginInputPhoneFragment").commit();
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_changer_account:
                switchAccountMode();
                break;
        }
    }

    public void replaceFragment(Fragment from, Fragment to, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(from);
        fragmentTransaction.add(R.id.fragment, to, tag);
        // The back stack entry is named after the outgoing fragment's tag; popping it removes the
        // new fragment and shows the hidden one again, which is why the old one is hidden rather
        // than removed.
        fragmentTransaction.addToBackStack(from.getTag());
        fragmentTransaction.commit();
        dismissProgressDialog();
    }

    public void pushTitle(String title) {
        titleStack.add(title);
        titleView.setText(title);
    }

    /**
     * When the last title is removed the header text is left as it was; e.g. with one title and
     * back pressed, the list becomes empty, the text stays, and the activity then finishes.
     */
    public synchronized void popTitle() {
        if (titleStack.size() > 0) {
            titleStack.remove(titleStack.size() - 1);
            if (titleStack.size() > 0)
                titleView.setText(titleStack.get(titleStack.size() - 1));
        }
    }

    @Override
    public void onBackPressed() {
        // The title is popped first so the header already matches the fragment that the back stack
        // pop reveals.
        popTitle();
        super.onBackPressed();
    }

    private void switchAccountMode() {
        //手机号登录--密码登录
        if (hasPhone) {
            // Drops the first title and appends the other mode's title; with only the root title
            // on the stack, the new one lands at index 0 and becomes the header. The replace adds
            // no back stack entry, so it swaps the root fragment outright.
            titleStack.remove(0);
            titleStack.add(getString(R.string.login_or_register_title_phone));
            titleView.setText(titleStack.get(0));
            changeAccountView.setVisibility(View.GONE);
            fragmentManager.beginTransaction().replace(R.id.fragment, new AccountInputPhoneFragment(),
                    "AccountLoginInputPhoneFragment").commit();
        } else {
            //密码登录--手机号登录
            titleStack.remove(0);
            titleStack.add(getString(R.string.login_or_register_title_login));
            titleView.setText(titleStack.get(0));
            changeAccountView.setVisibility(View.VISIBLE);
            fragmentManager.beginTransaction().replace(R.id.fragment, new AccountInputPasswordFragment(),
                    "AccountInputPasswordFragment").commit();
        }
    }
}
