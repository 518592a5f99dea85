/*
 * Builds and displays a 42-cell month grid of CalendarDay items. createMonthDays fills six rows of
 * seven columns from MonthDisplayHelper, flagging the cells of the requested month and the cell
 * that matches the static today. getView then colours or hides each cell and shows the sign-in
 * image for marked days. The list is either built here or handed in, and a handed-in list can be
 * changed by its owner before notifyDataSetChanged is called.
 */
package com.sylalio.kdw.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalio.kdw.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日历列表
 */
public class CalendarAdapter extends BaseAdapter {

    /**
     * 当前日期
     */
    private static Calendar today = Calendar.getInstance();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Indexed by position = row * 7 + column; the list constructor keeps the caller's own instance
     * rather than a copy.
     */
    private List<CalendarDay> days;

    /**
     * 以当前日期创建Adapter
     */
    public CalendarAdapter(Context context) {
        this(context, today.get(Calendar.YEAR), today.get(Calendar.MONTH));
    }

    /**
     * 以某一日期创建Adapter
     */
    public CalendarAdapter(Context context, int year, int monthOfYear) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        days = createMonthDays(year, monthOfYear);
    }

    /**
     * 直接使用月份日历集代表日历
     */
    public CalendarAdapter(Context context, List<CalendarDay> days) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.days = days;
    }

    /**
     * 创建月日历
     */
    public static List<CalendarDay> createMonthDays(int year, int monthOfYear) {
        MonthDisplayHelper helper = new MonthDisplayHelper(year, monthOfYear);
        List<CalendarDay> list = new ArrayList<CalendarDay>();
        // 是否是当月
        boolean sameMonth = false;
        if (today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == monthOfYear) {
            sameMonth = true;
        }
        // Six rows of seven cells cover any month layout; cell i sits at row i / 7, column i % 7,
        // e.g. i = 12 gives row 1, column 5.
        for (int i = 0; i < 42; i++) {
            CalendarDay day = new CalendarDay();
            day.setRow(i / 7);
            day.setColumn(i % 7);
            day.setYear(year);
            day.setMonth(monthOfYear);
            // Cells before or after the month get the neighbouring month's day number, while their
            // year and month still hold the requested month.
            day.setDayOfMonth(helper.getDayAt(day.getRow(), day.getColumn()));
            if (helper.isWithinCurrentMonth(day.getRow(), day.getColumn())) {
                day.setCurrentMonth(true);
                // Only in-month cells are tested, so a neighbouring month's cell with the same
                // number is never flagged as today.
                if (sameMonth && day.getDayOfMonth() == today.get(Calendar.DAY_OF_MONTH)) {
                    day.setToday(true);
                }
            }
            list.add(day);
        }
        return list;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow a date once the list is refilled with
        // another month.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell reuses the holder stored in its tag, and every branch below resets
        // colour and visibility, so no state carries over from the cell it showed before.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.calendar_cell, parent, false);
            holder.dayText = (TextView) convertView.findViewById(R.id.calendar_cell_text);
            holder.signImage = (ImageView) convertView.findViewById(R.id.iv_sign_in);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (days.get(position).isCurrentMonth()) {
            holder.dayText.setTextColor(Color.BLACK);
            holder.dayText.setVisibility(TextView.VISIBLE);

            // Overrides the black set just above.
            if (days.get(position).isToday()) {
                holder.dayText.setTextColor(context.getResources().getColor(R.color.text_normal_red));
            }
            if (days.get(position).isSignedIn()) {
                holder.signImage.setVisibility(ImageView.VISIBLE);
            } else {
                holder.signImage.setVisibility(ImageView.GONE);
            }
        } else {
            holder.dayText.setTextColor(Color.LTGRAY);
            // Out-of-month cells keep their slot in the grid, but their number and sign image are
            // hidden.
            holder.dayText.setVisibility(TextView.GONE);
            holder.signImage.setVisibility(ImageView.GONE);
        }
        holder.dayText.setText(String.valueOf(days.get(position).getDayOfMonth()));
        return convertView;
    }

    private static class ViewHolder {
        TextView dayText;
        ImageView signImage;
    }

}
