/*
 * Shows a registration-success screen. The OK button opens the business-card editor, and back, the
 * back text and the editor's return all lead to the main screen's index tab through onBackPressed,
 * which also starts the chat connection.
 */
package com.sylalio.kdw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.component.rongim.RongImManager;

public class RegisterSuccessActivity extends BaseActivity {
	private TextView titleView;
	private ImageView backView;

	private TextView backText;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_success);

		adjustTitleMargin();
		titleView = (TextView) findView(R.id.title);
		backView = (ImageView) findView(R.id.back);
		okButton = (Button) findView(R.id.btn_ok);
		backText = (TextView) findView(R.id.tv_back);

		titleView.setText(getString(R.string.register_success_title));
		titleView.setTextColor(getResources().getColor(
				R.color.text_normal_black));
		backView.setVisibility(View.VISIBLE);

		backView.setOnClickListener(this);
		okButton.setOnClickListener(this);
		backText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_ok:
			// Request code 0; whatever result comes back, onActivityResult sends the user on to
			// the main screen.
			startActivityForResult(createIntent(BusinessCardEditActivity.class),
					0);
			break;
		case R.id.back:
		case R.id.tv_back:
			onBackPressed();
			break;
		default:
		}
	}

    @Override
	public void onBackPressed() {
		// Does not call super, so back never simply pops this screen. If MainActivity is already
		// in the task, CLEAR_TOP finishes the activities above it, this one included, and
		// SINGLE_TOP hands the intent to the existing instance with the "checkTab" extra.
		Intent intent = createIntent(MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("checkTab", R.id.rb_index);
		startActivity(intent);
		RongImManager.getInstance().connect();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, including a cancel from the editor, goes to the main screen.
		onBackPressed();
	}
}
