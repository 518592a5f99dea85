/*
 * Menu of credit-related services. Four entries open the main screen's circle tab with the
 * contacts group fixed to "1604" and the tapped view's tag as a sub-filter. Three entries open web
 * pages in WebviewActivity with a fixed URL and title. Each known entry also logs its own
 * analytics event.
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

public class CreditServicesActivity extends BaseActivity {
    private TextView titleView;
    private ImageView backView;
    private LinearLayout xinLayout;
    private LinearLayout laLayout;
    private LinearLayout investigationLayout;
    private LinearLayout serviceLayout;
    private LinearLayout houseLayout;
    private LinearLayout carLayout;
    private LinearLayout creditLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_services);
        adjustTitleMargin();
        titleView = (TextView) findView(R.id.title);
        backView = (ImageView) findView(R.id.back);
        xinLayout = (LinearLayout) findView(R.id.line_xin);
        laLayout = (LinearLayout) findView(R.id.line_la);
        investigationLayout = (LinearLayout) findView(R.id.line_investigation);
        serviceLayout = (LinearLayout) findView(R.id.line_service);
        houseLayout = (LinearLayout) findView(R.id.line_house);
        carLayout = (LinearLayout) findView(R.id.line_car);
        creditLayout = (LinearLayout) findView(R.id.line_credit);

        backView.setOnClickListener(this);
        xinLayout.setOnClickListener(this);
        laLayout.setOnClickListener(this);
        investigationLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        houseLayout.setOnClickListener(this);
        carLayout.setOnClickListener(this);
        creditLayout.setOnClickListener(this);

        titleView.setText(getString(R.string.credit_services_title));
        backView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back: {
                onBackPressed();
                break;
            }
            // Java tries the explicit cases first wherever default sits, so the house, car and
            // credit layouts below never reach this branch. It handles the xin, la, investigation
            // and service layouts and any other clicked view.
            default: {
                Intent intent = createIntent(MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity, handing it this
                // intent, rather than stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("checkTab", R.id.rb_circle);
                // Unlike ContactsActivity, the group is fixed here and the tag goes into
                // "contactsChild".
                intent.putExtra("contacts", "1604");
                String targetTag;
                if (view.getTag() != null) {
                    targetTag = view.getTag().toString();
                } else {
                    targetTag = "";
                }

                // Constant-first equals; a tag outside these four still navigates but logs
                // nothing.
                if ("2800".equals(targetTag)){
                    MobclickAgent.onEvent(this, "xdfw_01");
                }else if("2801".equals(targetTag)){
                    MobclickAgent.onEvent(this, "xdfw_02");
                }else if("2802".equals(targetTag)){
                    MobclickAgent.onEvent(this, "xdfw_03");
                }else if("2803".equals(targetTag)){
                    MobclickAgent.onEvent(this, "xdfw_04");
                }

                intent.putExtra("contactsChild", targetTag);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                break;
            }

            case R.id.line_house:
                MobclickAgent.onEvent(this, "xdfw_05");
                // CLEAR_TOP removes any WebviewActivity already in the task, along with the
                // screens above it, before this one opens.
                startActivity(createIntent(WebviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("url", "http://m.fang.com/fangjia/sh/")
                        .putExtra("title", "房产评估"));
                break;
            case R.id.line_car:
                MobclickAgent.onEvent(this, "xdfw_06");
                startActivity(createIntent(WebviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("url", "http://m.taoche.com/pinggu/")
                        .putExtra("title", "车辆评估"));
                break;
            case R.id.line_credit:
                MobclickAgent.onEvent(this, "xdfw_07");
                startActivity(createIntent(WebviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("url", "http://www.qichacha.com/")
                        .putExtra("title", "企业信用"));
                break;

        }
    }
}
