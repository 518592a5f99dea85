/*
 * A horizontal date-time picker built from three wheels: day, hour and minute, each followed by a
 * unit label. It reports the chosen time as epoch milliseconds. The day wheel uses either
 * ForwardDateAdapter, which counts days from baseTime, or BackDateAdapter, which counts days from
 * the local date of epoch 0 up to baseTime. getTimeInMillis rebuilds the time from the wheels'
 * current positions, and setOldTime does the reverse. Every wheel selection calls the listener
 * with the new time. The calendar field is shared scratch space for the adapters, getTimeInMillis
 * and setOldTime, and each of them resets it before use. A one-shot layout listener measures a row
 * height so that dispatchDraw can mark the middle row.
 */
package com.sylalio.kdw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.wheel.adapter.BaseWheelAdapter;
import com.sylalio.kdw.view.wheel.adapter.TextWheelAdapter;
import com.sylalio.kdw.view.wheel.widget.WheelItemView;
import com.sylalio.kdw.view.wheel.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DateSelect extends LinearLayout implements WheelView.OnWheelItemSelectedListener {
    private WheelView<String> dayWheel;
    private WheelView<String> hourWheel;
    private WheelView<String> minuteWheel;
    private int edgePadding;
    private int itemPadding;
    private OnDateChangeListener dateChangeListener;
    private Paint linePaint;
    private Paint highlightPaint;
    private Paint whitePaint;
    /**
     * Stays -1 until the first global layout; until then dispatchDraw skips the lines and the
     * highlight.
     */
    private int itemHeight = -1;
    private int textColor = Color.parseColor("#333333");
    private int lineColor = Color.parseColor("#dddddd");
    private int highlightColor = Color.parseColor("#ffe73828");
    private int whiteColor = Color.parseColor("#ffffffff");
    private int grayColor = Color.parseColor("#999999");
    private Calendar calendar = Calendar.getInstance();
    /**
     * Fixed at construction and never updated, so forward day 0 is the day the view was built and
     * the back range ends there.
     */
    private long baseTime = System.currentTimeMillis();
    private boolean backTime;// 向前回溯时间，默认从现在往后，设置true从1970年到现在

    /**
     * 设置是否获取到现在为止的时间段，默认false为获取从现在往后的时间段
     *
     * @param backTime true获取历史
     */
    public void setBackTime(boolean backTime) {
        // Replacing the adapter resets the day wheel to its own start: the last position in back
        // mode, or position 0 in forward mode.
        this.backTime = backTime;
        if (this.backTime) {
            dayWheel.setWheelAdapter(new BackDateAdapter());
            dayWheel.setSelection(dayWheel.getCount() - 1);
        } else {
            dayWheel.setWheelAdapter(new ForwardDateAdapter());
            dayWheel.setSelection(0);
        }
    }

    /**
     * 设置一个时间点，如果获取历史，用于回溯历史
     *
     * @param time 时间
     */
    public void setOldTime(long time) {
        // This does nothing when time already matches the selection. Time <= 0 resets to baseTime.
        // In back mode the day index is days since the local date of epoch 0. In forward mode only times after
        // baseTime move the day wheel.
        if (getTimeInMillis() != time) {
            if (time > 0) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(time);
                if (backTime) {
                    Calendar base = Calendar.getInstance();
                    base.setTimeInMillis(0);
                    base.set(base.get(Calendar.YEAR), base.get(Calendar.MONTH), base.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    base.set(Calendar.MILLISECOND, 0);
                    // The selection index is the number of days from the midnight of that first
                    // local date to time.
                    dayWheel.setSelection(CommonUtils.dayDifference(time, base.getTimeInMillis()));
                    hourWheel.setSelection(c.get(Calendar.HOUR_OF_DAY));
                    minuteWheel.setSelection(c.get(Calendar.MINUTE));
                } else {
                    c.setTimeInMillis(time);
                    if (time > baseTime) {
                        // Whole 24-hour periods, plus one when the time falls on the next calendar day.
                        int position = CommonUtils.dayDifference(time, baseTime);
                        calendar.setTimeInMillis(baseTime + position * 86400000L);
                        // Example: baseTime today at 22:00 and time tomorrow at 01:00 are three
                        // hours apart, so position is 0. baseTime plus 0 days is still today's
                        // DAY_OF_YEAR, which differs from tomorrow's, so the wheel selects 1.
                        dayWheel.setSelection(calendar.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR) ? position : position + 1);
                    }
                    hourWheel.setSelection(c.get(Calendar.HOUR_OF_DAY));
                    minuteWheel.setSelection(c.get(Calendar.MINUTE));
                }
            } else {
                if (backTime) {
                    dayWheel.setSelection(dayWheel.getCount() - 1);
                } else {
                    dayWheel.setSelection(0);
                }
                calendar.setTimeInMillis(baseTime);
                hourWheel.setSelection(calendar.get(Calendar.HOUR_OF_DAY));
                minuteWheel.setSelection(calendar.get(Calendar.MINUTE));
            }
        }
    }

    public DateSelect(Context context) {
        super(context);
        init(context);
    }

    public DateSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DateSelect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        // Children appear in the order they are added: day wheel, hour wheel, "时", an empty
        // spacer, minute wheel, "分".
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        edgePadding = CommonUtils.dpToPx(getContext(), 10.0F);
        itemPadding = edgePadding;
        LinearLayout.LayoutParams dayLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Among the weighted children, the day wheel takes twice the width of each time wheel.
        dayLp.weight = 2;
        LinearLayout.LayoutParams timeLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeLp.weight = 1;
        dayWheel = new WheelView<>(context);
        hourWheel = new WheelView<>(context);
        minuteWheel = new WheelView<>(context);
        configureWheel(dayWheel, dayLp);
        configureWheel(hourWheel, timeLp);

        TextView hourUnit = new TextView(context);
        hourUnit.setGravity(Gravity.CENTER_VERTICAL);
        hourUnit.setText("时");
        hourUnit.setPadding(0, 0, edgePadding, 0);
        hourUnit.setTextColor(textColor);
        addView(hourUnit, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        TextView split = new TextView(context);
        addView(split);
        configureWheel(minuteWheel, timeLp);
        TextView minuteUnit = new TextView(context);
        minuteUnit.setGravity(Gravity.CENTER_VERTICAL);
        minuteUnit.setText("分");
        minuteUnit.setPadding(0, 0, edgePadding, 0);
        minuteUnit.setTextColor(textColor);
        addView(minuteUnit, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        List<String> hours = new ArrayList<>();
        List<String> minutes = new ArrayList<>();
        // A single pass fills both lists, so that each list position equals its value: hours "00"
        // to "23" and minutes "00" to "59". getTimeInMillis can therefore use getCurrentPosition
        // directly as the hour and minute.
        for (int i = 0; i <= 59; i++) {
            if (i < 10) {
                hours.add(0 + "" + i);
                minutes.add(0 + "" + i);
            } else {
                if (i < 24) {
                    hours.add(i + "");
                }
                minutes.add(i + "");
            }
        }
        // backTime is still false during construction, so this always installs the forward
        // adapter; back mode only takes effect through a later setBackTime(true).
        if (backTime) {
            dayWheel.setWheelAdapter(new BackDateAdapter());
        } else {
            dayWheel.setWheelAdapter(new ForwardDateAdapter());
        }
        hourWheel.setWheelData(hours);
        // Replaces the forward date adapter that configureWheel gave the hour and minute wheels.
        hourWheel.setWheelAdapter(new TextWheelAdapter(getContext()));
        minuteWheel.setWheelData(minutes);
        minuteWheel.setWheelAdapter(new TextWheelAdapter(getContext()));
        dayWheel.setOnWheelItemSelectedListener(this);
        hourWheel.setOnWheelItemSelectedListener(this);
        minuteWheel.setOnWheelItemSelectedListener(this);

        if (backTime) {
            dayWheel.setSelection(dayWheel.getCount() - 1);
        } else {
            dayWheel.setSelection(0);
        }
        hourWheel.setSelection(calendar.get(Calendar.HOUR_OF_DAY));
        minuteWheel.setSelection(calendar.get(Calendar.MINUTE));

        // 更新数据完成
        registerLayoutListener();
    }

    private void registerLayoutListener() {
        // 注册布局完成监听
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 移除监听，防止多次响应
                if (Build.VERSION.SDK_INT >= 16)
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (getChildCount() > 0) {
                    linePaint = new Paint();
                    linePaint.setStrokeWidth(1);
                    linePaint.setColor(lineColor);
                    highlightPaint = new Paint();
                    highlightPaint.setStrokeWidth(1);
                    highlightPaint.setColor(highlightColor);
                    whitePaint = new Paint();
                    whitePaint.setStrokeWidth(1);
                    whitePaint.setColor(whiteColor);
                    // One row height, taken from the day wheel's first child once layout has sized
                    // it.
                    itemHeight = dayWheel.getChildAt(0).getHeight();
                }
            }
        });
    }

    private void configureWheel(WheelView timeWheel, LayoutParams timeLp) {
        // Three visible rows, so the selected row lies between itemHeight and 2 × itemHeight, the
        // band that dispatchDraw marks.
        timeWheel.setWheelSize(3);
        timeWheel.setSkin(WheelView.WheelSkin.None);
        timeWheel.setLoop(false);
        WheelView.WheelStyle style = new WheelView.WheelStyle();
        style.selectedTextSize = 14;
        style.selectedTextColor = textColor;
        style.textSize = 12;
        style.textColor = grayColor;
        style.backgroundColor = getResources().getColor(R.color.app_transparent);
        timeWheel.setStyle(style);
        timeWheel.setWheelAdapter(new ForwardDateAdapter());
        addView(timeWheel, timeLp);
    }

    @Override
    public void onWheelItemSelected(int position, Object o) {
        if (dateChangeListener != null) {
            // The time reported is rebuilt from all three wheels, not just the one that moved.
            dateChangeListener.onDateChanged(this, getTimeInMillis());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The white band is drawn before the children, so it sits behind the selected row. The
        // dividers and the 10 px red stripe on the left edge are drawn after the children, so they
        // sit on top.
        canvas.drawRect(0, itemHeight * 1, getWidth(), itemHeight * 2, whitePaint);
        super.dispatchDraw(canvas);
        if (itemHeight != -1) {
            canvas.drawLine(0, itemHeight * 1, getWidth(), itemHeight * 1, linePaint);
            canvas.drawLine(0, itemHeight * 2, getWidth(), itemHeight * 2, linePaint);
            canvas.drawRect(0, itemHeight * 1, 10, itemHeight * 2, highlightPaint);
        }
    }

    /**
     * 从现在开始往后
     */
    private class ForwardDateAdapter extends BaseWheelAdapter<String> {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());

        @Override
        public int getCount() {
            // Integer.MAX_VALUE makes the forward range open-ended in practice.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The first and last positions render invisible placeholders. Other positions are
            // shifted by the wheelSize / 2 padding rows, so the middle row shows the day offset
            // that getTimeInMillis reads from getCurrentPosition.
            int dayPosition = position == 0 || position == getCount() - 1 ? -1 : (position - wheelSize / 2);
            if (dayPosition == -1) {
                convertView = getItemView(0, convertView, parent);
                convertView.setVisibility(INVISIBLE);
            } else {
                convertView = getItemView(dayPosition, convertView, parent);
                convertView.setVisibility(VISIBLE);
            }

            return convertView;
        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {
            WheelItemView itemView;
            if (convertView == null) {
                itemView = new WheelItemView(getContext());
            } else {
                itemView = (WheelItemView) convertView;
            }
            calendar.setTimeInMillis(baseTime);
            // Calendar carries day-of-month overflow into later months. For example, January 30
            // plus 3 gives day 33, which becomes February 2.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + position);
            itemView.setText(dateFormat.format(calendar.getTimeInMillis()));
            return itemView;
        }
    }

    /**
     * 从 1970 年到现在
     */
    private class BackDateAdapter extends BaseWheelAdapter<String> {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());
        private int dayCount;

        public BackDateAdapter() {
            super();
            Calendar base = Calendar.getInstance();
            base.set(1970, 0, 1, 0, 0, 0);//1970年1月1日 00:00:00
            // Counts the days from 1970-01-01 at local midnight to baseTime, plus 3 more entries.
            dayCount = CommonUtils.dayDifference(baseTime, base.getTimeInMillis()) + 3;
        }

        @Override
        public int getCount() {
            return dayCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int dayPosition = position == 0 || position == getCount() - 1 ? -1 : (position - wheelSize / 2);
            if (dayPosition == -1) {
                convertView = getItemView(0, convertView, parent);
                convertView.setVisibility(INVISIBLE);
            } else {
                convertView = getItemView(dayPosition, convertView, parent);
                convertView.setVisibility(VISIBLE);
            }

            return convertView;
        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {
            WheelItemView itemView;
            if (convertView == null) {
                itemView = new WheelItemView(getContext());
            } else {
                itemView = (WheelItemView) convertView;
            }
            // Starts from epoch 0 in the local zone, the same origin that getTimeInMillis and
            // setOldTime use in back mode.
            calendar.setTimeInMillis(0);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + position);
            itemView.setText(dateFormat.format(calendar.getTimeInMillis()));

            return itemView;
        }
    }

    public void setOnDateChangerListener(OnDateChangeListener dateChangeListener) {
        this.dateChangeListener = dateChangeListener;
    }

    public long getTimeInMillis() {
        // Only the date, hour, minute and millisecond fields are set; the seconds come from
        // baseTime in forward mode and from epoch 0 in back mode. Example: baseTime 10:15:42 with
        // day 1, hour 8 and minute 30 gives tomorrow at 08:30:42.000.
        calendar.setTimeInMillis(baseTime);
        if (backTime) {
            calendar.setTimeInMillis(0);
        }
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + dayWheel.getCurrentPosition());
        calendar.set(Calendar.HOUR_OF_DAY, hourWheel.getCurrentPosition());
        calendar.set(Calendar.MINUTE, minuteWheel.getCurrentPosition());
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    public interface OnDateChangeListener {
        void onDateChanged(DateSelect picker, long time);
    }
}
