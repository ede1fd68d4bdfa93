/*
 * Static Android helpers for alarm-driven notifications, API-level checks, showing a toast from
 * any thread, opening the store, email or SMS apps, and checking connectivity. Alarms are keyed by
 * alertId together with the receiver class. cancelScheduledNotification must be given the same
 * pair that scheduledNotification used, or it will not find the alarm.
 */
package com.evdenia.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import obvirel.str.StrUtil;

public class SysUtil {
	
	public static void scheduledNotification(Context appContext, int alertId, Class receiverClass, Date startTime, boolean repeatedEveryday){
		// The alarm sends a broadcast to receiverClass with the alertId extra. Cancelling first
		// means each alertId and receiver pair keeps a single alarm. RTC_WAKEUP uses wall-clock
		// time and wakes the device.
		AlarmManager alarmMgr = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(appContext, receiverClass);
		intent.putExtra("alertId", alertId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext,
				alertId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		alarmMgr.cancel(pendingIntent);
		
		if(repeatedEveryday){
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, startTime.getTime(), AlarmManager.INTERVAL_DAY, pendingIntent);
			Dbg.logI("Schedule repeated notification " + startTime);
		}else{
			alarmMgr.set(AlarmManager.RTC_WAKEUP, startTime.getTime(), pendingIntent);
			Dbg.logI("Schedule notification " + startTime);
		}
	}

	/**
	 * 毎日同じ時間を通知
	 */
	public static void scheduledNotificationDaily(Context appContext, int alertId, Class receiverClass,
			int hour, int minute) {
		// The target starts as today at hour:minute:00 and moves forward a day until it is no
		// longer before now. For example, at 18:30 a request for 9:00 lands on tomorrow at 09:00.
		// Milliseconds keep their current value, because this set call does not clear them.
		Calendar currCal = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int date = cal.get(Calendar.DATE);
		
		cal.set(year, month, date, hour, minute, 0);
		while(cal.before(currCal)) cal.add(Calendar.DATE, 1);
		
		scheduledNotification(appContext, alertId, receiverClass, cal.getTime(), true);
	}

	/**
	 * remove given notification
	 */
	public static void cancelScheduledNotification(Context appContext, int alertId, Class receiverClass){
		AlarmManager alarmMgr = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
		// The alertId extra is not added here. PendingIntent matching ignores extras, so the same
		// request code and receiver class still match the alarm that was scheduled.
		Intent intent = new Intent(appContext, receiverClass);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, alertId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		alarmMgr.cancel(pendingIntent);
	}
	
	public static boolean isSDK(int sdk_level) {
		// True when the running API level is at least sdk_level.
		return Build.VERSION.SDK_INT >= sdk_level;
	}
	
	public static boolean isSDK_11() {
		return isSDK(Build.VERSION_CODES.HONEYCOMB);
	}
	
	public static boolean isSDK_16() {
		// JELLY_BEAN is API level 16, compared the same way as in isSDK_11.
		return isSDK(Build.VERSION_CODES.JELLY_BEAN);
	}

	/** 任意のスレッドからトースト表示 */	
	public static void toastShowTextUI(final Activity activity, final String msg, final int duration){
		// runOnUiThread runs the Runnable at once when already on the UI thread, and otherwise
		// queues it there. That lets a background thread show a toast.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, duration).show();
			}
		});
	}

	public static void launchAppStore(Context context){
		// Builds a market: URI from this app's own package name. When no app handles it, the call
		// does nothing.
		String appPkg = context.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW,
		Uri.parse("market://details?id="+ appPkg));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// No app on the device handles the market scheme.
		}
	}
	
	public static void launchEmail(Context context, String chooserTitle, String toEmail, String subject, String message){
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		// The broad type alone would also match non-mail apps, so the chooser built below narrows
		// the choice to mail handlers. Fields for which StrUtil.isEmpty is true are left out.
		i.setType("*/*"); 
		if(!StrUtil.isEmpty(toEmail))
			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ toEmail });
		if(!StrUtil.isEmpty(subject))
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		if(!StrUtil.isEmpty(message))
			i.putExtra(android.content.Intent.EXTRA_TEXT, message);
		context.startActivity(createEmailOnlyChooserIntent(context, i, chooserTitle));
	}

	private static Intent createEmailOnlyChooserIntent(Context context, Intent source,
			CharSequence chooserTitle) {
		// Asks which activities handle a mailto SENDTO and makes one copy of the source intent for
		// each one's package. The first copy becomes the chooser target and the rest become
		// initial intents. For example, three mail apps give one target plus two extras. When none
		// are found, the chooser falls back to the unrestricted source.
		Stack<Intent> intents = new Stack<Intent>();
		Intent i = new Intent(Intent.ACTION_SENDTO,
				Uri.fromParts("mailto", "info@domain.com", null));
		List<ResolveInfo> activities = context.getPackageManager()
				.queryIntentActivities(i, 0);

		for (ResolveInfo ri : activities) {
			Intent target = new Intent(source);
			target.setPackage(ri.activityInfo.packageName);
			intents.add(target);
		}

		Intent intent;
		if (!intents.isEmpty()) {
			// Stack extends Vector, so remove(0) takes the first element that was added, not the
			// top.
			intent = Intent.createChooser(intents.remove(0), chooserTitle);
			intent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					intents.toArray(new Parcelable[intents.size()]));
		} else {
			intent = Intent.createChooser(source, chooserTitle);
		}

		return intent;
	}

	public static void launchSMS(Context context, String toNumber, String smsText){
		// No ActivityNotFoundException is caught here, unlike launchAppStore, so it reaches the
		// caller when nothing handles smsto.
		Uri uri = Uri.parse("smsto:" + toNumber);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", smsText);
        context.startActivity(it);
	}
	
	/**
	 * ネットワーク接続能
	 * 
	 * <dl>
	 * <dt>変数</dt>
	 * 
	 * <dd>context - コンテクスト</dd>
	 * </dl>
	 * 
	 * @return true：ネットワークに接続できる，false：接続不可能。
	 */
	public static boolean isOnline(Context context) {
		// ConnectivityManagerを取得する
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// ネットワークの接続情報を取得する
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// 接続状態判定
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
}
