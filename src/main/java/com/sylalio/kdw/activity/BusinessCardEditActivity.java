/*
 * Shows the business-card editor. An edit fragment sits in the common layout, and the title bar's
 * right-hand text view is styled as a red rounded save button. The keyboard helper is attached
 * right after the content view is set.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.component.SoftKeyboardResizer;
import com.sylalio.kdw.fragment.BusinessCardEditFragment;

/**
 * 编辑名片
 */
public class BusinessCardEditActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backButton;
    private TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        SoftKeyboardResizer.assistActivity(this);
        titleView = findView(R.id.title);
        backButton = findView(R.id.back);
        // R.id.tv_right is the right-side slot of the shared title bar. This activity only sets
        // its text, background, color and visibility, and its onClick has no case for this id.
        saveButton = findView(R.id.tv_right);

        titleView.setText(getString(R.string.business_card_edit_title));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        saveButton.setText(getString(R.string.business_card_edit_save));
        saveButton.setBackgroundResource(R.drawable.btn_red_round_selector);
        saveButton.setTextColor(getResources().getColor(R.color.app_white));
        saveButton.setVisibility(View.VISIBLE);
        // The fragment is created only on first launch. After recreation the fragment manager
        // restores the existing "BusinessCardEdit" fragment.
        if (savedInstanceState == null) {
            BusinessCardEditFragment fragment = new BusinessCardEditFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment,fragment, "BusinessCardEdit").commit();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }
}
