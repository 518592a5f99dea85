/*
 * A vertical calendar widget: a header with previous and next arrows around a year-month title, a
 * Sunday-first weekday row, and a seven-column grid backed by CalendarAdapter. The shown month
 * lives in the calendar field; the arrows step it by one month and call updateMonth, which refills
 * the days list in place so the adapter, holding the same list, redraws. markDay and markDays
 * first switch to the current month if another is shown, then set signedIn on the cells for the
 * given day numbers. The first month shown and the header's visibility can come from XML
 * attributes.
 */
package com.sylalio.kdw.view.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylalio.kdw.R;
import com.sylalio.kdw.util.CommonUtils;
import com.sylalio.kdw.view.MyGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期日历
 */
public class SimpleCalendarView extends LinearLayout {

    /**
     * Only YEAR and MONTH of this calendar are used to choose the month shown. When a month is
     * set, the day of month is set to the 1st. The other fields stay at the time of construction.
     */
    private Calendar calendar = Calendar.getInstance();
    private TextView monthTitle;
    private ImageView preMonthButton;
    private ImageView nextMonthButton;
    private MyGridView gridView;
    /**
     * The constructor hands this very list to CalendarAdapter, so updateMonth and the mark methods
     * edit it in place instead of replacing it.
     */
    private List<CalendarDay> days;
    private CalendarAdapter adapter;
    private boolean showControl;
    RelativeLayout header;

    public SimpleCalendarView(Context context) {
        this(context, null);
    }

    public SimpleCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Calendar);
        // Index 0 of the Calendar styleable toggles the header, shown by default.
        showControl = typedArray.getBoolean(0, true);

        int year = typedArray.getInt(1, -1);
        int month = typedArray.getInt(2, -1);

        // Both values default to -1, so the month is set only when both attributes are given, with
        // year in 1901 to 2399 and month in 0 to 11; otherwise the current month stays.
        if (year > 1900 && year < 2400 && month > -1 && month < 12) {
            calendar.set(year, month, 1);
        }
        typedArray.recycle();

        // The header reads calendar for its title, so the attributes are applied first, and it
        // must exist before setShowControl below touches it.
        header = createHeader(context);
        LinearLayout weekdayRow = createWeekdayRow(context);
        initGridView(context);
        days = CalendarAdapter.createMonthDays(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        adapter = new CalendarAdapter(context, days);
        gridView.setAdapter(adapter);

        addView(header);
        setShowControl(showControl);
        addView(weekdayRow);
        addView(gridView);
    }

    /**
     * 创建顶部
     */
    private RelativeLayout createHeader(Context context) {
        RelativeLayout header = new RelativeLayout(context);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        header.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.actionbar_min_height));

        preMonthButton = new ImageView(context);
        preMonthButton.setId(R.id.calendar_pre_month);
        preMonthButton.setBackgroundResource(R.drawable.calendar_pre);

        RelativeLayout.LayoutParams preParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.actionbar_arrow_width), getResources()
                .getDimensionPixelSize(R.dimen.actionbar_arrow_height));
        preParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The LEFT_OF and RIGHT_OF rules point at the title's id, placing the arrows on either
        // side of the centred title.
        preParams.addRule(RelativeLayout.LEFT_OF, R.id.calendar_now_month);
        preParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.arrow_horizontal_margin), 0);

        preMonthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping by month rolls the year too, e.g. January minus one gives December of
                // the year before; updateMonth then resets the day to the 1st.
                calendar.add(Calendar.MONTH, -1);
                updateMonth(CalendarAdapter.createMonthDays(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)), calendar);
            }
        });

        monthTitle = new TextView(context);
        monthTitle.setId(R.id.calendar_now_month);
        monthTitle.setText(CommonUtils.formatYearMonth(calendar));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        nextMonthButton = new ImageView(context);
        nextMonthButton.setId(R.id.calendar_next_month);
        nextMonthButton.setBackgroundResource(R.drawable.calendar_next);

        RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.actionbar_arrow_width), getResources()
                .getDimensionPixelSize(R.dimen.actionbar_arrow_height));
        nextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nextParams.addRule(RelativeLayout.RIGHT_OF, R.id.calendar_now_month);
        nextParams.setMargins(getResources().getDimensionPixelSize(R.dimen.arrow_horizontal_margin), 0, 0, 0);

        nextMonthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.add(Calendar.MONTH, 1);
                updateMonth(CalendarAdapter.createMonthDays(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)), calendar);
            }
        });

        header.addView(preMonthButton, preParams);
        header.addView(monthTitle, titleParams);
        header.addView(nextMonthButton, nextParams);

        return header;
    }

    /**
     * 创建顶部文字
     */
    private LinearLayout createWeekdayRow(Context context) {
        LinearLayout weekdayRow = new LinearLayout(context);
        weekdayRow.setGravity(Gravity.CENTER_HORIZONTAL);

        // One params object is shared by all seven labels; each has weight 1, so they split the
        // row width equally at a height of 30 dp.
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(context, 30.0F), 1.0F);
        rowParams.gravity = Gravity.CENTER;

        // Sunday comes first, matching the default week start of the MonthDisplayHelper used by
        // createMonthDays.
        for (String str : new String[] { "日", "一", "二", "三", "四", "五", "六" }) {
            TextView cell = new TextView(context);
            cell.setText(str);
            cell.setTextSize(14.0F);
            cell.setLayoutParams(rowParams);
            cell.setGravity(Gravity.CENTER);
            weekdayRow.addView(cell);
        }

        return weekdayRow;
    }

    /**
     * 设置内容显示
     */
    private void initGridView(Context context) {
        LayoutParams gridParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        gridView = new MyGridView(context);
        gridView.setNumColumns(7);
        // Leaves 1-pixel gaps between cells and at the top and bottom, over the gray background.
        gridView.setHorizontalSpacing(1);
        gridView.setVerticalSpacing(1);
        gridView.setPadding(0, 1, 0, 1);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setBackgroundResource(R.color.app_gray);
        gridView.setGravity(Gravity.CENTER);
        // A transparent selector stops taps from drawing a highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setLayoutParams(gridParams);
    }

    /**
     * 设置顶部"上一个月"的点击事件
     */
    public void setOnPreMonthClickListener(final OnClickListener listener) {
        // Replaces the built-in listener, so this arrow no longer changes the month unless the
        // given listener calls updateMonth itself.
        preMonthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    /**
     * 设置顶部"下一个月"的点击事件
     */
    public void setOnNextMonthClickListener(final OnClickListener listener) {
        nextMonthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    /**
     * 更新数据
     */
    public void updateMonth(List<CalendarDay> _days, Calendar cal) {
        // Only year and month are copied, with the day set to the 1st, so the shown calendar keeps
        // its own instance.
        calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
        monthTitle.setText(CommonUtils.formatYearMonth(calendar));
        // Clears and refills the list the adapter holds rather than assigning a new one, which the
        // adapter would not see; if _days were that same list, clear would empty it before addAll.
        days.clear();
        days.addAll(_days);
        adapter.notifyDataSetChanged();
    }

    /**
     * 标记日期
     */
    public boolean markDay(int day) {
        // Marks always go into the real current month, not whichever month is shown.
        Calendar calendarNow = Calendar.getInstance();
        boolean result;

        if (calendarNow.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && calendarNow.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            result = false;
        } else {
            // Switching replaces calendar with a fresh instance, and updateMonth then sets its day
            // to the 1st; the true result tells the caller that the shown month changed.
            calendar = calendarNow;
            result = true;
            updateMonth(CalendarAdapter.createMonthDays(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)), calendar);
        }

        MonthDisplayHelper helper = new MonthDisplayHelper(calendarNow.get(Calendar.YEAR), calendarNow.get(Calendar.MONTH));
        // Same row * 7 + column order as createMonthDays, i.e. index = weekday offset of the 1st +
        // day - 1; with the 1st on a Wednesday (offset 3), day 10 gives row 1, column 5, index 12.
        // day is expected to be a day of the current month.
        int index = helper.getRowOf(day) * 7 + helper.getColumnOf(day);

        // Only a flag changed inside the list, so the adapter must be told to redraw.
        days.get(index).setSignedIn(true);
        adapter.notifyDataSetChanged();
        return result;
    }

    /**
     * 标记一组日期
     */
    public boolean markDays(ArrayList<Integer> list) {
        Calendar calendarNow = Calendar.getInstance();
        boolean result;
        if (calendarNow.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && calendarNow.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            result = false;
        } else {
            // Same switch as markDay; the rebuilt cells all start with signedIn false.
            calendar = calendarNow;
            result = true;
            updateMonth(CalendarAdapter.createMonthDays(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)), calendar);
        }

        MonthDisplayHelper helper = new MonthDisplayHelper(calendarNow.get(Calendar.YEAR), calendarNow.get(Calendar.MONTH));
        for (int i = 0; i < list.size(); i++) {
            // Each entry is mapped like markDay's day; a duplicate just sets the same flag twice,
            // and an empty list only redraws.
            int index = helper.getRowOf(list.get(i)) * 7 + helper.getColumnOf(list.get(i));
            days.get(index).setSignedIn(true);
        }
        adapter.notifyDataSetChanged();
        return result;
    }

    /**
     * 是否显示控制部分
     */
    public boolean isShowControl() {
        return showControl;
    }

    /**
     * 设置显示控制
     */
    public void setShowControl(boolean showControl) {
        this.showControl = showControl;
        // GONE rather than INVISIBLE, so the hidden header takes no space.
        if (showControl) {
            header.setVisibility(RelativeLayout.VISIBLE);
        } else {
            header.setVisibility(RelativeLayout.GONE);
        }

    }
}
