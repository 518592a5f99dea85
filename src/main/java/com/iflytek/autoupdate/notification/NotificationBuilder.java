/*
 * Builds the update library's status-bar notifications: a plain tappable notice and a download
 * progress notice. createProgressNotification picks between two paths by platform level: a custom
 * RemoteViews layout below Ice Cream Sandwich, and NotificationCompat's built-in progress bar from
 * Ice Cream Sandwich on. Both paths compute the same whole percentage from progress and total.
 * Every builder wraps a null content intent in an empty Intent, attaches the delete intent only
 * when one is given, and sets FLAG_AUTO_CANCEL so that tapping the notification removes it.
 * Layout, view id and string lookups go through ResourceUtil by name.
 */
package com.iflytek.autoupdate.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.iflytek.autoupdate.util.AppUtils;
import com.iflytek.autoupdate.util.ResourceUtil;

public class NotificationBuilder {

	/** 返回下载图标 */
	public static int getNotificationIcon(Context context, boolean isTheme, boolean isDownload) {

		int iconId = android.R.drawable.stat_notify_sync_noanim;
		
		if (isDownload) {
			iconId = android.R.drawable.stat_sys_download;
		}
		
		if (isTheme){
			int mThemeColor = AppUtils.getIconId(context);
			if(mThemeColor != 0){
				iconId = mThemeColor;
			}
		}

		return iconId;
	}


	/** 创建提示 Notification */
	public static Notification createNotification(Context context, int icon, Intent contentIntent, Intent deleteIntent,
			String title, String tickerText) {

		ResourceUtil RR = ResourceUtil.getInstance(context);
		// A null or empty title falls back to the app_name string resource; tickerText is used
		// both as the ticker and as the body text.
		String mTitle = TextUtils.isEmpty(title) ? context.getString(RR.getStringId("app_name")) : title;

		if (contentIntent == null) {
			contentIntent = new Intent();
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(0);
		Notification notification = builder.setContentTitle(mTitle).setContentText(tickerText)
				.setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), 0, contentIntent, 0)).build();

		if (deleteIntent != null) {
			notification.deleteIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, deleteIntent, 0);
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		return notification;
	}
	
	/**
	 * 创建进度 Notification
	 */
	public static Notification createProgressNotification(Context context, int icon, Intent contentIntent,
			Intent deleteIntent, String title, String tickerText, long progress, long total) {

		// Below API level 14 the custom layout is used; from 14 on, NotificationCompat's
		// setProgress draws the bar.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			return createRemoteProgressNotification(context, icon, contentIntent, deleteIntent, title, tickerText, progress,
				total);
		} else {
			return createCompatProgressNotification(context, icon, contentIntent, deleteIntent, title, tickerText, progress,
					total);
		}

	}

	/**
	 * 兼容版的进度通知
	 */
	private static Notification createCompatProgressNotification(Context context, int icon, Intent contentIntent,
			Intent deleteIntent, String title, String tickerText, long progress, long total) {

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle((CharSequence)title);
		// The multiplication is done in long before the division. For example, progress 2500 of
		// total 10000 gives 250000 / 10000 = 25, shown as "25%" with the bar at 25 of 100. A total
		// of 0 or less shows an indeterminate bar with no percentage text, which also keeps the
		// division from running on zero.
		if (total > 0) {
			int progress_num = (int) (100L * progress / total);
			String content = progress_num + "%";
			builder.setContentText((CharSequence) content);
			builder.setProgress(100, progress_num, false);
		} else {
			builder.setProgress(100, 0, true);
		}
		builder.setTicker(tickerText);
		builder.setSmallIcon(icon);
		builder.setWhen(0L);

		Notification notification = builder.build();

		if (contentIntent == null) {
			contentIntent = new Intent();
		}

		notification.contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, contentIntent, 0);

		if (deleteIntent != null) {
			notification.deleteIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, deleteIntent, 0);
		}

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		return notification;
	}

	/**
	 * 创建下载进度提示 Notification
	 */
	private static Notification createRemoteProgressNotification(Context context, int icon, Intent contentIntent,
			Intent deleteIntent, String title, String tickerText, long progress, long total) {

		ResourceUtil RR = ResourceUtil.getInstance(context);

		// Inflates the iflytek_download_notification layout by name, so it must contain views with
		// the ids title, appIcon, showProgress and progress_bar, which are looked up the same way.
		// The title and percentage text colors come from NotificationColors.
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				RR.getLayoutId("iflytek_download_notification"));

		contentView.setTextViewText(RR.getId("title"), title);
		contentView.setTextColor(RR.getId("title"), NotificationColors.getInstance().getTitleColor());
		contentView.setImageViewResource(RR.getId("appIcon"), icon);

		// Same percentage rule as the compat path. With no positive total, showProgress keeps the
		// text the layout defines, since a new RemoteViews is built on each call.
		if (total > 0) {
			int progress_num = (int) (100L * progress / total);
			String content = progress_num + "%";
			contentView.setTextViewText(RR.getId("showProgress"), content);
			contentView.setProgressBar(RR.getId("progress_bar"), 100, progress_num, false);
		} else {
			contentView.setProgressBar(RR.getId("progress_bar"), 100, 0, true);
		}
		contentView.setTextColor(RR.getId("showProgress"), NotificationColors.getInstance().getProgressTextColor());

		// The Notification is made by constructor with when set to 0, and the custom view is
		// attached directly instead of through a builder.
		Notification notification = new Notification(icon, tickerText, 0);

		if (contentIntent == null) {
			contentIntent = new Intent();
		}
		notification.contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, contentIntent, 0);
		notification.contentView = contentView;

		if (deleteIntent != null) {
			notification.deleteIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, deleteIntent, 0);
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		return notification;
	}

}
