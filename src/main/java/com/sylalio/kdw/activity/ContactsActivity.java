/*
 * Menu of three entries, each of which jumps back to the main screen's circle tab with the tapped
 * entry's tag as a filter. Any click other than back is treated as an entry: the view's tag
 * becomes the "contacts" extra, and three known tags also log an analytics event.
 */
package com.sylalio.kdw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylalio.kdw.R;

public class ContactsActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backView;
    private LinearLayout recruitLayout;
    private LinearLayout helpLayout;
    private LinearLayout supplyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        adjustTitleMargin();
        titleView = (TextView) findView(R.id.title);
        backView = (ImageView) findView(R.id.back);
        recruitLayout = (LinearLayout) findView(R.id.line_recruit);
        helpLayout = (LinearLayout) findView(R.id.line_help);
        supplyLayout = (LinearLayout) findView(R.id.line_supply);


        backView.setOnClickListener(this);
        recruitLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        supplyLayout.setOnClickListener(this);

        titleView.setText(getString(R.string.contacts_title));
        backView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        String targetTag;
        switch (view.getId()) {
            case R.id.back: {
                onBackPressed();
                break;
            }
            // Default catches every registered entry layout, so a new entry only needs a click
            // listener and a tag in the layout.
            default: {
                Intent intent = createIntent(MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP removes the screens above an existing MainActivity and
                // hands it this intent instead of starting a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("checkTab", R.id.rb_circle);

                // A view without a tag yields an empty string, so the equals checks never see null
                // and MainActivity receives "" as the contacts extra.
                if (view.getTag() != null) {
                    targetTag = view.getTag().toString();
                } else {
                    targetTag = "";
                }

                // Tags other than these three still navigate but log no event.
                if (targetTag.equals("1603")) {
                    MobclickAgent.onEvent(this, "rmbs_01");
                } else if (targetTag.equals("1605")) {
                    MobclickAgent.onEvent(this, "rmbs_02");
                } else if (targetTag.equals("1604")) {
                    MobclickAgent.onEvent(this, "rmbs_03");
                }

                intent.putExtra("contacts", targetTag);

                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            }

        }
    }
}
