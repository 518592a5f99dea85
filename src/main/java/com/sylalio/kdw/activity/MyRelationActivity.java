/*
 * Hosts the follow and fans fragments in one container, switched by a RadioGroup the activity
 * listens to. The intent chooses the first tab and carries a message id, which each fragment gets
 * as an argument when it is first created. After recreation, fragments restored under their tags
 * are reused. Each switch hides every existing fragment and then shows or adds the chosen one in a
 * single transaction, so both tabs keep their state.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.MyFansFragment;
import com.sylalio.kdw.fragment.MyFollowFragment;

/**
 * 行业关系：我的关注 / 我的粉丝两个标签。
 * Extras: "checkId" is the radio id of the tab to open (a new-fan push passes rb_relation_fans),
 * "messageId" the push message the list marks as read; both fragments get it as the argument
 * "messageId".
 */
public class MyRelationActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private TextView titleView;
    private ImageView backView;
    private RadioGroup tabGroup;

    private FragmentManager fragmentManager;
    private MyFollowFragment followFragment;// fragment-我的关注
    private MyFansFragment fansFragment;// fragment-我的粉丝
    /**
     * May be null when the intent has no "messageId" extra; it is passed on to the fragments
     * unchanged.
     */
    private String messageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_relation);
        titleView = findView(R.id.title);
        backView = findView(R.id.back);
        tabGroup = findView(R.id.rg_relation);
        messageId = getIntent().getStringExtra("messageId");

        fragmentManager = getSupportFragmentManager();
        // Restored fragments keep the arguments they were created with. Reusing them also avoids
        // adding a duplicate in onCheckedChanged.
        if (savedInstanceState != null) {
            followFragment = (MyFollowFragment) fragmentManager.findFragmentByTag("MyFollow");
            fansFragment = (MyFansFragment) fragmentManager.findFragmentByTag("MyFans");
        }
        titleView.setText(getString(R.string.my_relation_title));
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        tabGroup.setOnCheckedChangeListener(this);
        // Without a "checkId" extra the follow tab opens. An id that matches neither case hides
        // any existing fragments and adds none, which leaves the container empty.
        tabGroup.check(getIntent().getIntExtra("checkId", R.id.rb_relation_follow));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A null field means that fragment was never added; otherwise it is hidden so that only
        // the chosen tab shows.
        if (followFragment != null)
            transaction.hide(followFragment);
        if (fansFragment != null)
            transaction.hide(fansFragment);
        switch (checkedId) {
            case R.id.rb_relation_follow:
                if (followFragment == null) {
                    followFragment = new MyFollowFragment();
                    // Arguments are set before the fragment is added, and each fragment gets its
                    // own new Bundle from messageArguments.
                    followFragment.setArguments(messageArguments());
                    transaction.add(R.id.fragment, followFragment, "MyFollow");
                } else {
                    transaction.show(followFragment);
                }
                break;
            case R.id.rb_relation_fans:
                if (fansFragment == null) {
                    fansFragment = new MyFansFragment();
                    fansFragment.setArguments(messageArguments());
                    transaction.add(R.id.fragment, fansFragment, "MyFans");
                } else {
                    transaction.show(fansFragment);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * A new Bundle is built on every call, so the two fragments never share one. A null messageId
     * is stored as a null string value.
     */
    private Bundle messageArguments() {
        Bundle bundle = new Bundle();
        bundle.putString("messageId", messageId);
        return bundle;
    }
}
