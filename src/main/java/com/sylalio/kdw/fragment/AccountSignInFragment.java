package com.sylalio.kdw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.SignInList;
import com.sylalio.kdw.view.calendar.SimpleCalendarView;

import java.util.ArrayList;

/**
 * 每日签到fragment：本月签到日历。
 * The backend has no sign-in endpoint, so the record starts empty and the screen shows the
 * calendar of this month with no day marked.
 */
public class AccountSignInFragment extends BaseFragment {
    private SimpleCalendarView calendarView;
    private SignInList signInList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_sign_in, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        calendarView = findView(R.id.calendar_view);
        signInList = new SignInList();
        signInList.setSignInList(new ArrayList<Integer>());
        calendarView.markDays(signInList.getSignInList());
    }

    /**
     * Called by AccountSignInActivity before it goes back. Nothing is pending on this screen, so
     * there is nothing to finish first.
     */
    public void onBackPressed() {
    }
}
