/*
 * Runs a two-page order form in one container. ReleaseOrderFragment is the first page, and when it
 * reports a submit through OrderSubmitListener, an extension fragment chosen by page type is shown
 * as the second page. The first page is only hidden and never removed, so its input survives going
 * back. The second page is reused when the same type comes again and replaced when the type
 * changes. Both pages are tagged so a recreated activity can find them, and back on the second
 * page returns to the first instead of leaving.
 */
package com.sylalio.kdw.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.component.SoftKeyboardResizer;
import com.sylalio.kdw.fragment.ReleaseOrderExtendBaseFragment;
import com.sylalio.kdw.fragment.ReleaseOrderExtendCar;
import com.sylalio.kdw.fragment.ReleaseOrderExtendCredit;
import com.sylalio.kdw.fragment.ReleaseOrderExtendHouse;
import com.sylalio.kdw.fragment.ReleaseOrderExtendPad;
import com.sylalio.kdw.fragment.ReleaseOrderFragment;

/**
 * 【发布订单】
 */
public class ReleaseOrderActivity extends BaseActivity implements
		ReleaseOrderFragment.OrderSubmitListener {
	private TextView titleView;
	private ImageView backView;

	/**
	 * -1 when the intent lacks the extra; passed unchanged to the first page's arguments.
	 */
	private int orderId; // 连接ID
	private boolean isMyOrderRelease;// 是否我发布的合作

	private ReleaseOrderFragment orderFragment;
	/**
	 * The current second page, tagged "Child". At most one is attached, since switching to another
	 * type removes the old one before adding the new one.
	 */
	private ReleaseOrderExtendBaseFragment childFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		SoftKeyboardResizer.assistActivity(this);

		// Views, intent extras and fragment restoration are all handled in showOrderFragment.
		showOrderFragment(savedInstanceState);
	}

	/**
	 * 显示订单发布第一页
	 */
	private void showOrderFragment(Bundle savedInstanceState) {
		titleView = (TextView) findView(R.id.title);
		backView = (ImageView) findView(R.id.back);
		titleView.setText(getString(R.string.release_order_title_1));
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		if (getIntent() != null) {
			orderId = getIntent().getIntExtra("orderId", -1);
			isMyOrderRelease = getIntent().getBooleanExtra("isMyOrderRelease",
					false);
		} else {
			orderId = -1;
			isMyOrderRelease = false;
		}

		// On a fresh start both fields stay null, so the first page is created below; after
		// recreation they point at the restored fragments, if any.
		if (savedInstanceState != null) {
			orderFragment = (ReleaseOrderFragment) getSupportFragmentManager()
					.findFragmentByTag("ReleaseOrder");
			childFragment = (ReleaseOrderExtendBaseFragment) getSupportFragmentManager()
					.findFragmentByTag("Child");
		}

		if (orderFragment == null) {
			orderFragment = new ReleaseOrderFragment();
			Bundle args = new Bundle();
			args.putInt("orderId", orderId);
			args.putBoolean("isMyOrderRelease", isMyOrderRelease);
			orderFragment.setArguments(args);
			// The state-loss-tolerant commit lets this go through even when state was already
			// saved, at the cost of losing the change if the activity is then recreated.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment, orderFragment, "ReleaseOrder").commitAllowingStateLoss();
		} else {
			// A restored activity starts on the first page's title. The child goes to hide() and
			// orderFragment to show(), the same calls onBackPressed makes.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (childFragment != null) {
				transaction.hide(childFragment);
			}
			transaction.show(orderFragment).commitAllowingStateLoss();
		}

		// This runs in both branches, so a newly created first page and a restored one alike
		// report submits to onSubmit.
		orderFragment.setSubmitListener(this);
	}

    @Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
        case R.id.back:
			onBackPressed();
			break;
        default:
		}
	}

	@Override
	public void onBackPressed() {
		// A visible child means the second page is on screen, so the title and fragments go back
		// to page one and the activity stays open. With no child, or a hidden one, normal back
		// handling finishes the activity.
		if (childFragment != null && childFragment.isVisible()) {
			if (titleView != null) {
				titleView.setText(getString(R.string.release_order_title_1));
			}
			getSupportFragmentManager().beginTransaction().hide(childFragment)
					.show(orderFragment).commitAllowingStateLoss();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 显示订单发布页
	 * 
	 * @param pageType
	 *            ：301：房产 302：汽车 303：征信 304：平板 其余:其它
	 * @param args
	 *            ：参数携带
	 */
	@Override
	public void onSubmit(int pageType, Bundle args) {
		if (titleView != null) {
			titleView.setText(getString(R.string.release_order_title_2));
		}
		// Each case reuses the child when it already has the wanted class. Otherwise the old
		// child, if any, is passed to remove() and a new one is tagged "Child".
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Example: the child is a house page and pageType 302 arrives, so the house fragment is
		// removed and a new car fragment is added under "Child", while the first page is hidden in
		// the same transaction.
		switch (pageType) {
		case 301:
			// 房产
			if (childFragment instanceof ReleaseOrderExtendHouse) {
				// putAll merges the new values into the reused fragment's existing arguments; keys
				// missing from args keep their earlier values.
				childFragment.getArguments().putAll(args);
				transaction.hide(orderFragment).show(childFragment);
			} else {
				if (childFragment != null) {
					transaction.remove(childFragment);
				}
				childFragment = new ReleaseOrderExtendHouse();
				childFragment.setArguments(args);
				transaction.hide(orderFragment)
						.add(R.id.fragment, childFragment, "Child");
			}
			break;
		case 302:
			// 汽车
			if (childFragment instanceof ReleaseOrderExtendCar) {
				childFragment.getArguments().putAll(args);
				transaction.hide(orderFragment).show(childFragment);
			} else {
				if (childFragment != null) {
					transaction.remove(childFragment);
				}
				childFragment = new ReleaseOrderExtendCar();
				childFragment.setArguments(args);
				transaction.hide(orderFragment)
						.add(R.id.fragment, childFragment, "Child");
			}
			break;
		case 303:
			// 征信
			if (childFragment instanceof ReleaseOrderExtendCredit) {
				childFragment.getArguments().putAll(args);
				transaction.hide(orderFragment).show(childFragment);
			} else {
				if (childFragment != null) {
					transaction.remove(childFragment);
				}
				childFragment = new ReleaseOrderExtendCredit();
				childFragment.setArguments(args);
				transaction.hide(orderFragment)
						.add(R.id.fragment, childFragment, "Child");
			}
			break;
		case 304:
			// 平板
			if (childFragment instanceof ReleaseOrderExtendPad) {
				childFragment.getArguments().putAll(args);
				transaction.hide(orderFragment).show(childFragment);
			} else {
				if (childFragment != null) {
					transaction.remove(childFragment);
				}
				childFragment = new ReleaseOrderExtendPad();
				childFragment.setArguments(args);
				transaction.hide(orderFragment)
						.add(R.id.fragment, childFragment, "Child");
			}
			break;
		default:
			// The exact class comparison is needed because every extension page is a
			// ReleaseOrderExtendBaseFragment, so an instanceof check would reuse, say, a car page
			// for an unknown type.
			if (childFragment != null
					&& ReleaseOrderExtendBaseFragment.class
							.equals(childFragment.getClass())) {
				childFragment.getArguments().putAll(args);
				transaction.hide(orderFragment).show(childFragment);
			} else {
				if (childFragment != null) {
					transaction.remove(childFragment);
				}
				childFragment = new ReleaseOrderExtendBaseFragment();
				childFragment.setArguments(args);
				transaction.hide(orderFragment)
						.add(R.id.fragment, childFragment, "Child");
			}
			break;
		}
		// All the hide, show, remove and add steps above take effect together here.
		transaction.commitAllowingStateLoss();
	}
}
