/*
 * Hosts the forgot-password flow as a sequence of fragments, with a title stack kept in step with
 * the fragment back stack. It starts with AccountInputPhoneFragment flagged "isForget". Fragments
 * move forward with switchFragment and may call pushTitle, and each back press pops one title
 * before the system back handling runs. Saved fragment state is dropped, so the flow always
 * restarts at the first fragment.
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
import com.sylalio.kdw.fragment.AccountInputPhoneFragment;

import java.util.ArrayList;

public class ForgetPasswordActivity extends BaseActivity{
	private TextView titleView;
	private ImageView backView;
	private ArrayList<String> titleStack;
	private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Has to happen before super.onCreate, which restores fragments from this key; without it
		// a recreated activity would show restored fragments alongside the fresh first one.
		if(savedInstanceState != null) {
			// 不恢复已保存的Fragment状态
			savedInstanceState.remove("android:support:fragments");
		}
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		adjustTitleMargin();
		titleView = (TextView) findView(R.id.title);
		backView = (ImageView) findView(R.id.back);

		titleStack = new ArrayList<>();
		titleStack.add(getString(R.string.forget_password_title));
		titleView.setText(titleStack.get(0));
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		AccountInputPhoneFragment accountInputPhoneFragment = new AccountInputPhoneFragment();
		Bundle args = new Bundle();
		args.putBoolean("isForget", true);
		accountInputPhoneFragment.setArguments(args);
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction t = fragmentManager.beginTransaction();
		t.replace(R.id.fragment, accountInputPhoneFragment, "AccountInputPhoneFragment");
		t.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.back: {
				onBackPressed();
				break;
			}
		}
	}

	/**
	 * Each forward step pushes one title so that back presses land on the right one. Example:
	 * after pushing "B" the stack holds the first title and "B"; one back press shows the first
	 * title again.
	 */
	public void pushTitle(String title) {
		titleStack.add(title);
		titleView.setText(title);
	}

	/**
	 * Called on an empty stack this does nothing. When the last entry is
	 * removed, the view keeps its text.
	 */
	public void popTitle() {
		if (titleStack.isEmpty()) {
			return;
		}
		titleStack.remove(titleStack.size() - 1);
		if (titleStack.size() > 0) {
			titleView.setText(titleStack.get(titleStack.size() - 1));
		}
	}

	@Override
	public void onBackPressed() {
		popTitle();
		super.onBackPressed();
	}

	public void switchFragment(Fragment from, Fragment to, String toTag) {
		FragmentTransaction t = fragmentManager.beginTransaction();
		// The previous fragment is hidden, not removed, so going back restores it with its input
		// intact; the back-stack entry is named after its tag.
		t.hide(from);
		t.add(R.id.fragment, to, toTag);
		t.addToBackStack(from.getTag());
		t.commit();

		// Dismisses any progress dialog a fragment showed while loading the step.
		dismissProgressDialog();
	}

}
