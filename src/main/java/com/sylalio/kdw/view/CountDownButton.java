/*
 * A button that starts a countdown when it is clicked while idle. The click disables the button,
 * calls OnPostListener, stores the click time in SharedPreferences and starts a one-second ticker
 * on a Handler. The ticker shows the remaining seconds and re-enables the button when the count
 * reaches zero. remainingSeconds equal to totalSeconds means idle. Because the start time is
 * stored, a newly built instance resumes a countdown that is still running, and every instance
 * shares the same stored time. reset cancels the ticker and clears the stored time.
 */
package com.sylalio.kdw.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sylalio.kdw.R;

/**
 * 带有倒计时的按钮
 */
public class CountDownButton extends Button implements View.OnClickListener {

    /**
     * The preference file and key are constant, so every CountDownButton reads and writes the same
     * start time.
     */
    private final String prefsName = "count_down_time";
    private final String startTimeKey = "startTime";

    Handler handler = new Handler();
    /**
     * Each run takes one second off and posts itself again until the count reaches zero. For
     * example, with 60 seconds the first tick shows "重新获取(59)" and the sixtieth restores the
     * button. The stored start time is left in place and is later treated as elapsed.
     */
    Runnable ticker = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            if (remainingSeconds <= 0) {
                setEnabled(true);
                remainingSeconds = totalSeconds;
                setText("重新获取");
            } else {
                setText(String.format("重新获取(%02d)", remainingSeconds));
                handler.postDelayed(this, 1000);
            }
        }
    };
    private int totalSeconds;
    private int remainingSeconds;
    private long startTime;
    private String originalText;
    private Context context;
    private SharedPreferences prefs;

    public CountDownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountDownButton, 0, 0);
        try {
            totalSeconds = typedArray.getInt(0, 60);
        } finally {
            typedArray.recycle();
        }

        initState();
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CountDownButton(Context context) {
        this(context, null);
    }

    private OnPostListener postListener;

    public void setOnPostListener(OnPostListener mOnPostListener) {
        this.postListener = mOnPostListener;
    }

    private void initState() {
        originalText = getText().toString();
        // A styled value of 0 falls back to 60; the 60 passed to getInt only covers an absent
        // attribute.
        totalSeconds = totalSeconds == 0 ? 60 : totalSeconds;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        setOnClickListener(this);
        startTime = prefs.getLong(startTimeKey, 0);
        // Resumes from the stored click time. For example, a start 25 s ago with 60 s in total
        // gives 35 and shows "重新获取(35)".
        if (startTime != 0) {
            long time = (System.currentTimeMillis() - startTime) / 1000;
            if (time < totalSeconds) {
                remainingSeconds = totalSeconds - (int) ((System.currentTimeMillis() - startTime) / 1000);
                setText(String.format("重新获取(%02d)", remainingSeconds));
                setEnabled(false);
                handler.postDelayed(ticker, 1000);
            } else {
                remainingSeconds = totalSeconds;
            }
        } else {
            remainingSeconds = totalSeconds;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks during a countdown are ignored, because remainingSeconds only returns to
        // totalSeconds when the count ends or reset is called.
        if (remainingSeconds == totalSeconds) {
            this.setEnabled(false);
            if (postListener != null) {
                postListener.onPost(v);
            }
            // The listener runs before the time is stored, and commit writes synchronously, so a
            // newly built instance finds the start time at once.
            prefs.edit().putLong(startTimeKey, System.currentTimeMillis()).commit();
            handler.postDelayed(ticker, 1000);
        }
    }

    public void reset() {
        // Removing the pending tick first stops the Runnable from reposting itself after the state
        // is restored.
        handler.removeCallbacks(ticker);
        remainingSeconds = totalSeconds;
        startTime = 0;
        prefs.edit().putLong(startTimeKey, 0).commit();
        setText(originalText);
        setEnabled(true);
    }

    public interface OnPostListener {
        void onPost(View v);
    }

}
