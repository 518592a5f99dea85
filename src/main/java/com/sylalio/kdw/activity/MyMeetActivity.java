/*
 * Hosts two tab fragments in one container and switches between them with a RadioGroup, for which
 * the activity is its own listener. onCreate finds the views and, after recreation, takes back the
 * fragments the manager restored under their tags. It then checks the release tab, which runs
 * onCheckedChanged. Each switch hides whichever fragments exist, then shows the chosen one or adds
 * it on first use, all in one transaction. Hidden fragments are kept rather than destroyed, so
 * each tab keeps its state between switches.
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
import com.sylalio.kdw.fragment.MyMeetJoin;
import com.sylalio.kdw.fragment.MyMeetRelease;

/**
 * 我的聚会：我发起的 / 我参加的两个标签。Each tab's fragment is created the first time it is
 * selected.
 */
public class MyMeetActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private TextView titleView;
    private ImageView backView;
    private RadioGroup tabGroup;

    private FragmentManager fragmentManager;
    /**
     * Null until its tab is first selected, unless it was found again by tag after recreation; the
     * same holds for joinFragment.
     */
    private MyMeetRelease releaseFragment;// fragment-我发起的
    private MyMeetJoin joinFragment;// fragment-我参加的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_meet);
        titleView = findView(R.id.title);
        backView = findView(R.id.back);
        tabGroup = findView(R.id.rg_my_meet);

        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already brought back the fragments under their
        // tags. Taking them back here stops onCheckedChanged from adding a second copy on top of
        // them.
        if (savedInstanceState != null) {
            releaseFragment = (MyMeetRelease) fragmentManager.findFragmentByTag("MyMeetRelease");
            joinFragment = (MyMeetJoin) fragmentManager.findFragmentByTag("MyMeetJoin");
        }
        titleView.setText(getString(R.string.my_meet_title));
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        // The listener is set before check, so the check can reach onCheckedChanged and build the
        // first tab.
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.check(R.id.rb_meet_release);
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
        // The other tab goes away by being hidden, not removed. A null field means that fragment
        // was never added, so skipping it is enough.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (releaseFragment != null)
            transaction.hide(releaseFragment);
        if (joinFragment != null)
            transaction.hide(joinFragment);
        switch (checkedId) {
            case R.id.rb_meet_release:
                if (releaseFragment == null) {
                    releaseFragment = new MyMeetRelease();
                    // This tag must match the one looked up in onCreate, or a restored fragment
                    // would be missed and a duplicate added.
                    transaction.add(R.id.fragment, releaseFragment, "MyMeetRelease");
                } else {
                    transaction.show(releaseFragment);
                }
                break;
            case R.id.rb_meet_join:
                if (joinFragment == null) {
                    joinFragment = new MyMeetJoin();
                    transaction.add(R.id.fragment, joinFragment, "MyMeetJoin");
                } else {
                    transaction.show(joinFragment);
                }
                break;
        }
        // commit only queues the transaction; the hide, show and add steps run shortly after this
        // method returns.
        transaction.commit();
    }
}
