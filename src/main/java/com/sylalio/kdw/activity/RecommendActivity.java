/*
 * Hosts three invite tabs (invite friends, invite list and reward) in one container and switches
 * them from a RadioGroup. Each tab fragment is created once with a tag, and after that it is only
 * hidden or shown, so its state survives tab switches. After recreation, onCreate finds the
 * fragments again by those tags. The invite code from the launching intent goes only to the
 * friends tab. Activity results are forwarded to the share SDK.
 */
package com.sylalio.kdw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.RecommendFragment;
import com.sylalio.kdw.fragment.RecommendListFragment;
import com.sylalio.kdw.fragment.RecommendRewardFragment;

public class RecommendActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private TextView titleView;
	private ImageView backView;

	/**
	 * All three tab fields are filled lazily by onCheckedChanged; a null field means that tab has
	 * not been added yet, or was not found when the activity was restored.
	 */
	private FragmentManager fragmentManager;
	private RecommendFragment friendsFragment;// fragment-邀请好友
	private RecommendListFragment listFragment;// fragment-邀请列表
	private RecommendRewardFragment rewardFragment;// fragment-邀请奖励页面

	/**
	 * Never null after onCreate, which turns a missing or empty extra into an empty string.
	 */
	private String inviteCode; // 邀请码

	private RadioGroup inviteGroup;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);

		adjustTitleMargin();
		titleView = (TextView) findView(R.id.title);
		backView = (ImageView) findView(R.id.back);

		inviteCode = getIntent().getStringExtra("inviteCode");
		if (TextUtils.isEmpty(inviteCode)) { // 可能为null
			inviteCode = "";
		}
		inviteGroup = (RadioGroup) findViewById(R.id.rg_invite);
		fragmentManager = getSupportFragmentManager();
		// After recreation, the tab fragments are fetched by their tags. Without this,
		// the fields would be null and the next tab switch would add another instance under the
		// same tag.
		if (savedInstanceState != null) {
			friendsFragment = (RecommendFragment) fragmentManager
					.findFragmentByTag("RecommendFragment");
			listFragment = (RecommendListFragment) fragmentManager
					.findFragmentByTag("RecommendListFragment");
			rewardFragment = (RecommendRewardFragment) fragmentManager
					.findFragmentByTag("RecommendRewardFragment");
		}
		titleView.setText(getString(R.string.recommend_title));
		titleView.setTextColor(ContextCompat.getColor(this,
				R.color.text_normal_black));
		backView.setVisibility(View.VISIBLE);

		inviteGroup.setOnCheckedChangeListener(this);
		// The back arrow goes to onClick below, which calls the base handler first.
		backView.setOnClickListener(this);

		// The listener is attached before this call so that, when the check changes the selection,
		// onCheckedChanged builds and shows the friends tab.
		inviteGroup.check(R.id.rb_invite_friends);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
        }
	}

    @Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every existing tab is hidden first, then the chosen one is added or shown, all in one
		// commit, so only that tab ends up visible. Example: friends is shown and list is picked
		// for the first time, so friends is hidden and a new list fragment is added under
		// "RecommendListFragment".
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (checkedId) {
        case R.id.rb_invite_friends:// 我要邀请
			if (friendsFragment == null) {
				friendsFragment = new RecommendFragment();
				Bundle bundle = new Bundle();
				// Only this tab receives the invite code, and its arguments are set before the
				// add.
				bundle.putString("inviteCode", inviteCode);
				friendsFragment.setArguments(bundle);
				transaction.add(R.id.fragment, friendsFragment, "RecommendFragment");
            } else {
                transaction.show(friendsFragment);
            }
            break;
        case R.id.rb_invite_list:// 邀请列表
			// Records an analytics event under this tab's own id on every selection of the tab;
			// the friends tab sends none.
			MobclickAgent.onEvent(this, "yqlb");
            if (listFragment == null) {
				listFragment = new RecommendListFragment();
				transaction.add(R.id.fragment, listFragment, "RecommendListFragment");
            } else {
                transaction.show(listFragment);
            }
            break;
        case R.id.rb_invite_reward:// 邀请奖励
			MobclickAgent.onEvent(this, "yqjl");
            if (rewardFragment == null) {
				rewardFragment = new RecommendRewardFragment();
				transaction.add(R.id.fragment, rewardFragment, "RecommendRewardFragment");
            } else {
                transaction.show(rewardFragment);
            }
            break;
        default:
		}
		transaction.commit();
	}

	/**
	 * The null checks skip tabs that have not been created, so this method can run before any tab
	 * exists.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (friendsFragment != null)
			transaction.hide(friendsFragment);
		if (listFragment != null)
			transaction.hide(listFragment);
		if (rewardFragment != null)
			transaction.hide(rewardFragment);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the share SDK after the base handling, so share flows started
		// from this screen or its tabs get their callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
