/*
 * Hosts the settings fragment in a plain container and passes activity results on to the UMeng
 * share API, so share or login flows started from the settings screen get their callbacks.
 */
package com.sylalio.kdw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.umeng.socialize.UMShareAPI;
import com.sylalio.kdw.R;
import com.sylalio.kdw.fragment.SettingFragment;

public class SettingActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_no_title);
        fragmentManager=getSupportFragmentManager();
        Fragment fragment = new SettingFragment();
        fragmentManager.beginTransaction().replace(R.id.fragment, fragment, "SettingFragment").commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive at this activity, so they must be handed on to the share API for its
        // callbacks to run.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }
}
