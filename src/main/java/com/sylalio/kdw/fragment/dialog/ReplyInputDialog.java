/*
 * Shows a full-width reply bar anchored to the screen bottom, focuses its EditText and opens the
 * keyboard shortly after. Submit is enabled only while the text holds a non-whitespace character,
 * and a click hands the text to ReplyCallback. Each layout change of the reply line, such as the
 * window resizing for the keyboard, reports its previous and current screen position to the same
 * callback. A tap on the background dismisses the dialog, and dismissing clears the text.
 */
package com.sylalio.kdw.fragment.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sylalio.kdw.R;
import com.sylalio.kdw.util.CommonUtils;

public class ReplyInputDialog extends BaseDialogFragment implements View.OnClickListener {
    private ReplyCallback callback;

    private EditText replyEditText;
    private LinearLayout background;
    private Button submitButton;
    private LinearLayout replyLine;
    private String hint;

    @Override
    public int getTheme() {
        return R.style.dialog_transparent_no_bg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must come before content is added, hence here; ADJUST_RESIZE shrinks the
        // window for the keyboard, which moves the reply line and fires its layout listener.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return inflater.inflate(R.layout.pop_reply, container, false);
    }

    /**
     * savedLocation starts at {0, 0}, so the first report compares against the screen origin.
     */
    private int[] savedLocation = new int[2];
    private int[] currentLocation = new int[2];

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        replyLine = (LinearLayout) view.findViewById(R.id.line_reply);
        replyEditText = (EditText) view.findViewById(R.id.reply);
        if (!TextUtils.isEmpty(hint)) {
            replyEditText.setHint(hint);
        }
        submitButton = (Button) view.findViewById(R.id.submit);
        background = (LinearLayout) view.findViewById(R.id.bg);
        background.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        replyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For empty or all-whitespace text, submit is disabled and leading whitespace is
                // stripped: "  " becomes "", which re-enters this watcher, fails the match and
                // leaves submit disabled. Text like "  hi" is never stripped, because this branch
                // only runs when no non-whitespace is present.
                if (TextUtils.isEmpty(s.toString().replaceAll("\\s+", ""))) {
                    if (s.toString().matches("^\\s+[\\w\\W]*")) {
                        replyEditText.setText(s.toString().replaceAll("^\\s+", ""));
                    }
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        replyLine.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (callback != null) {
                    // The callback gets the old saved position before it is overwritten, so it can
                    // compute how far the line moved.
                    replyLine.getLocationOnScreen(currentLocation);
                    callback.onLayoutChanged(replyLine, savedLocation, currentLocation);
                    savedLocation[0] = currentLocation[0];
                    savedLocation[1] = currentLocation[1];
                }
            }
        });

        replyEditText.requestFocus();

        //延时弹出软键盘
        replyEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task may run after the fragment is detached, when getActivity
                // returns null.
                if (getActivity() != null) {
                    final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(replyEditText, 0);
                }
            }
        }, 100);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared before the superclass dismiss, so a reused instance opens empty.
        replyEditText.setText("");
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, once the dialog window exists: full width, 100 dp high, gravity bottom
        // and transparent background.
        Window window = getDialog().getWindow();
        // 设置宽度为屏宽, 靠近屏幕底部。
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(getContext(), 100));
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        //将标题分割线设置为透明
        Resources systemResources = getResources();
        // Looks up the platform title divider by name; getIdentifier returns 0 when none exists,
        // and the view may still be absent.
        int dividerId = systemResources.getIdentifier("titleDivider", "id", "android");
        if (dividerId > 0) {
            View divider = getDialog().findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(systemResources.getColor(android.R.color.transparent));
            }
        }
    }


    public void setCallback(ReplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit: {
                if (callback != null) {
                    // Passes the live Editable and neither clears nor dismisses, so the callback
                    // decides what follows.
                    callback.onSubmit(replyEditText.getText());
                }
            }
            break;
            case R.id.bg: {
                // Dismisses allowing state loss, so the tap still works after the activity has
                // saved its state.
                dismissAllowingStateLoss();
            }
            break;
        }
    }

    public interface ReplyCallback {
        void onSubmit(Editable editable);

        void onLayoutChanged(View view, int[] savedLocation, int[] currentLocation);
    }

    public String getHint() {
        return hint;
    }

    /**
     * Read only in onViewCreated, so it must be set before the dialog is shown.
     */
    public void setHint(String hint) {
        this.hint = hint;
    }
}
