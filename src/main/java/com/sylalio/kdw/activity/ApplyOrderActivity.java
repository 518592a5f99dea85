/*
 * Shows the order-application screen, holding an ApplyOrderFragment in the common layout. The
 * title depends on the boolean extras "isAdjust" and "isPerfect", and the launching intent's
 * extras are passed straight on as the fragment's arguments.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.component.SoftKeyboardResizer;
import com.sylalio.kdw.fragment.ApplyOrderFragment;

public class ApplyOrderActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        SoftKeyboardResizer.assistActivity(this);
        titleView = findView(R.id.title);
        backButton = findView(R.id.back);
        titleView.setText(getString(R.string.apply_order_title));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        // The default title set above stays unless a flag is true. "isAdjust" is checked first, so
        // if both flags are true the adjust title wins. Missing flags count as false.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("isAdjust",false)) {
                titleView.setText(getString(R.string.apply_order_title_adjust_title));
            }else    if (getIntent().getBooleanExtra("isPerfect",false)) {
                titleView.setText(getString(R.string.apply_order_title_perfect_title));
            }
        }
        // A new fragment is built on every onCreate, recreation included. The replace call then
        // swaps out any fragment the manager restored.
        ApplyOrderFragment fragment = new ApplyOrderFragment();

        fragment.setArguments(getIntent().getExtras());
        // commitAllowingStateLoss does not throw when the activity's state has already been saved.
        // The transaction may then be lost on a later restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment,fragment, "ApplyOrder").commitAllowingStateLoss();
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
