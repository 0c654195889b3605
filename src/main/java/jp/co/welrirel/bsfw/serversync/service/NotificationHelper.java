/*
 * Posts status-bar notifications for content, recommendations, downloads, activation, progress,
 * system updates and login, using the Notification constructor and setLatestEventInfo.
 * showNotification prepares its candidate intents up front, then picks one branch by
 * notificationState. That value also serves as the notification id, so posting a state again
 * replaces its earlier notification. Some branches start the DeskApp activity and hand it the real
 * target in a "next" extra; others open their target directly or attach an empty intent.
 * showLoginNotification handles one login code and builds a view intent from a URL in the caller's
 * bundle.
 */
package jp.co.welrirel.bsfw.serversync.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.ResourceIds;

public class NotificationHelper {
	
	/**
	 * State codes passed to showNotification and showLoginNotification. Each code is also the id
	 * given to NotificationManager.notify, so two states sharing a code would replace each other's
	 * notification.
	 */
	static final int notifyDownloadError = 103;
	static final int notifyRecommend = 102;
	static final int notifyContent = 201;
	static final int notifyDownload = 101;
    static final int notifyActivation = 104;
    static final int notifyProgress = 105;
    public static final int notifySysUpdate = 401;
	static final int notifySysUpdateDownloading = 402;
	static final int notifySysUpdateDownloaded = 403;
 	static final int notifySysUpdateFailed = 404;
	public static final int notifyLoginA = 501;
	public static final int notifyLoginB = 601;
	/**
	 * Base of the view URI in showLoginNotification, which appends "?" + urlExtraKey + "=" and the
	 * bundle's URL value; a value u becomes activateUrl + "?url=u".
	 */
	private static final String activateUrl = "galapagosapp://login/activate";
	private static final String urlExtraKey = "url";

	/**
	 * Codes that match no branch, including both login codes, post nothing. Each branch builds a
	 * Notification stamped with the current time, attaches a PendingIntent, then posts it under
	 * the state code itself.
	 */
	public static void showNotification(Context ctx, int notificationState) {
		Notification notify;
		NotificationManager notificationManager = 
			(NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// One timestamp serves as the notification time and as the date shown in titles, so the
		// two agree.
		long when = System.currentTimeMillis();

		// Has no action or component; the activation, progress and download branches use it as
		// their content intent, so they name no activity to open.
		Intent emptyIntent = new Intent();
		Intent baseIntent;
		// DeskApp entry intent; the content and download-error branches put the real target in its
		// "next" extra. FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
		// Context that is not an activity.
		baseIntent = new Intent(Intent.ACTION_MAIN);
		baseIntent.setClassName(ctx.getPackageName(), "jp.co.welrirel.exapps.deskapp.DeskApp");
		baseIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

		// Target depends on the state; for states not listed here it gets no class name and is
		// attached to no notification.
		Intent actIntent = new Intent(Intent.ACTION_MAIN);
		actIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		if (notificationState == notifyDownloadError) {
			actIntent.setClassName(ctx.getPackageName(), "jp.co.welrirel.exapps.downloadmanagerapp.book.DownloadManagerBookApp");
		}
		else if (notificationState == notifyRecommend){
			actIntent.setClassName(ctx.getPackageName(), "jp.co.welrirel.exapps.deskapp.DeskApp");
			actIntent.putExtra("OpenVideoTap", "false");
		}
		else if (notificationState == notifyContent){
			actIntent.setClassName(ctx.getPackageName(), "jp.co.welrirel.exapps.notifyapp.NotifyApp");
			actIntent.putExtra("ContentID", "");
		}
		actIntent.putExtra("ClearNotification", true);

		// Shared by all four system-update states, which all open the SysUpdate activity.
		Intent baseIntent2 = new Intent(Intent.ACTION_MAIN);
		baseIntent2.setClassName(ctx.getPackageName(), "jp.co.welrirel.exapps.sysupdate.SysUpdate");

		// Gives two-digit month and day split by a slash, then 24-hour time, in the default locale
		// and time zone. It is appended in parentheses to the content, recommend, download-error
		// and activation titles.
		SimpleDateFormat formatter1 = new SimpleDateFormat("MM'/'dd HH:mm");
		Date contentDate = new Date( when );


		// Content: DeskApp is launched with data "NOTIFY" and carries actIntent, tagged
		// FirstApp=NOTIFY, in its "next" extra.
		if (notificationState == notifyContent) {
			//For Content
			notify = new Notification(DrawableIds.contentIcon, ctx.getText(ResourceIds.contentTicker), when);
			actIntent.putExtra("FirstApp", "NOTIFY");
			baseIntent.setData(Uri.parse("NOTIFY"));
			baseIntent.putExtra("next", actIntent);
			// FLAG_UPDATE_CURRENT with request code 0 reuses any matching PendingIntent and
			// replaces its extras. The download-error branch also wraps baseIntent with code 0,
			// but its different data URI ("DLM" instead of "NOTIFY") keeps the two PendingIntents
			// separate.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, baseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notify.setLatestEventInfo(ctx, ctx.getText(ResourceIds.contentTitle) + "(" + formatter1.format(contentDate)
										+ ")", ctx.getText(ResourceIds.contentText), contentIntent);
			notificationManager.notify(notificationState, notify);
		} else if (notificationState == notifyRecommend) {
			// For Recommend
			notify = new Notification(DrawableIds.recommendIcon, ctx.getText(ResourceIds.recommendTicker),
									when);
			// Recommend opens DeskApp directly rather than through baseIntent, passing its shelf
			// and dialog options as extras.
			actIntent.setData(Uri.parse("GlapagosAP"));
			actIntent.putExtra("CloseViewerFlag", true);
			actIntent.putExtra("RegistDialog", "on");
			actIntent.putExtra("ShelfName", "NotRead_Recommend");
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notify.setLatestEventInfo(ctx,
										ctx.getText(ResourceIds.recommendTitle)+ "(" + formatter1.format(contentDate) + ")",
										ctx.getText(ResourceIds.recommendText), contentIntent);
			notificationManager.notify(notificationState, notify);
		} else if (notificationState == notifyDownloadError) {
			// For Download
			notify = new Notification(DrawableIds.downloadIcon, ctx.getText(ResourceIds.downloadBookTicker), when);
			// Download error: same wrapping as the content branch, tagged DLM, with the download
			// manager activity as the forwarded target.
			actIntent.putExtra("FirstApp", "DLM");
			baseIntent.putExtra("next", actIntent);
			baseIntent.setData(Uri.parse("DLM"));
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, baseIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
			notify.setLatestEventInfo(ctx, ctx.getText(ResourceIds.downloadBookTitle)+ "(" + formatter1.format(contentDate)
									  + ")", ctx.getText(ResourceIds.downloadBookText), contentIntent);
			notificationManager.notify(notificationState, notify);
		} else if (notificationState == notifyActivation) {
			// For Activation
			notify = new Notification(DrawableIds.activationIcon,
					ctx.getText(ResourceIds.activationTicker), when);
			// With request code 0 and no flags, an existing PendingIntent for an equal intent is
			// returned unchanged.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, emptyIntent,
					0);
			notify.setLatestEventInfo(ctx,
					ctx.getText(ResourceIds.activationTitle) + "(" + formatter1.format(contentDate) + ")",
					ctx.getText(ResourceIds.activationText), contentIntent);
			// Only FLAG_AUTO_CANCEL is set, so tapping removes the activation notice.
			notify.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(notificationState, notify);
		} else if (notificationState == notifyProgress) {
			// Progress and download notices use the platform download icon, show no date and are
			// not auto-cancelled. They stay until cancelled or replaced under the same id.
			notify = new Notification(android.R.drawable.stat_sys_download,
					ctx.getText(ResourceIds.progressTicker), when);
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, emptyIntent,
					0);
			notify.setLatestEventInfo(ctx,
					ctx.getText(ResourceIds.progressTitle),
					ctx.getText(ResourceIds.progressText), contentIntent);
			notificationManager.notify(notificationState, notify);
		} else if (notificationState == notifyDownload) {
			// For Download progress
			notify = new Notification(android.R.drawable.stat_sys_download,
							ctx.getText(ResourceIds.downloadTicker), when);
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, emptyIntent,
										0);
			notify.setLatestEventInfo(ctx, 
							ctx.getText(ResourceIds.downloadTitle),
							ctx.getText(ResourceIds.downloadText), contentIntent);
			notificationManager.notify(notificationState, notify);
		} else if (notificationState == notifySysUpdate) {
			// System Update
			notify = new Notification(DrawableIds.sysUpdateIcon,
							ctx.getText(ResourceIds.sysUpdateTicker), when);                    
			// The four system-update states differ only in icon and text resources; all open
			// baseIntent2 under request code 0.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, baseIntent2,
										Intent.FLAG_ACTIVITY_NEW_TASK);
			notify.setLatestEventInfo(ctx,
							ctx.getText(ResourceIds.sysUpdateTitle),
							ctx.getText(ResourceIds.sysUpdateText), contentIntent);
			notificationManager.notify(notificationState, notify);
		} else if (notificationState == notifySysUpdateDownloading) {
		    // System Update - Download Complete
		    notify = new Notification(android.R.drawable.stat_sys_download,
		                    ctx.getText(ResourceIds.sysUpdateDoneTicker), when);                    
		    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, baseIntent2,
		                                Intent.FLAG_ACTIVITY_NEW_TASK);
		    notify.setLatestEventInfo(ctx,
		                    ctx.getText(ResourceIds.sysUpdateDoneTitle),
		                    ctx.getText(ResourceIds.sysUpdateDoneText), contentIntent);
		    notificationManager.notify(notificationState, notify);
		} else if (notificationState == notifySysUpdateDownloaded) {
		    notify = new Notification(DrawableIds.sysUpdateFailedIcon,
		                    ctx.getText(ResourceIds.sysUpdateFailedTicker), when);                    
		    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, baseIntent2,
		                                Intent.FLAG_ACTIVITY_NEW_TASK);
		    notify.setLatestEventInfo(ctx,
		                    ctx.getText(ResourceIds.sysUpdateFailedTitle),
		                    ctx.getText(ResourceIds.sysUpdateFailedText), contentIntent);
		    notificationManager.notify(notificationState, notify);
		} else if (notificationState == notifySysUpdateFailed) {
		    notify = new Notification(DrawableIds.sysUpdateAltIcon,
		                    ctx.getText(ResourceIds.sysUpdateAltTicker), when);                    
		    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, baseIntent2,
		                                Intent.FLAG_ACTIVITY_NEW_TASK);
		    notify.setLatestEventInfo(ctx,
		                    ctx.getText(ResourceIds.sysUpdateAltTitle),
		                    ctx.getText(ResourceIds.sysUpdateAltText), contentIntent);
		    notificationManager.notify(notificationState, notify);
		}
	}

	/**
	 * Posts a notification only for notifyLoginB; any other code does nothing. For that code,
	 * bundle must be non-null: its "URL" entry builds the view URI, and all of its entries are
	 * copied into the intent as extras.
	 */
	public static void showLoginNotification(Context ctx, int notificationState, Bundle bundle) {
		
		Notification notification;
		NotificationManager notificationManager = 
			(NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		long when = System.currentTimeMillis();
		SimpleDateFormat formatter1 = new SimpleDateFormat("MM'/'dd HH:mm");
		Date contentDate = new Date( when );

		if (notificationState == notifyLoginB) {
			notification = new Notification(
					DrawableIds.downloadIcon, 
					ctx.getText(ResourceIds.loginTicker), 
					when);
			
			Intent intent = new Intent(Intent.ACTION_VIEW);		
			intent.setData(Uri.parse(activateUrl + "?" + urlExtraKey + "=" + bundle.getString("URL")));
			intent.putExtras(bundle);
			// FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and creates a new
			// one, so a stale one no longer fires and the new bundle's extras apply.
			PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
			notification.setLatestEventInfo(
					ctx, 
					ctx.getText(ResourceIds.loginTitle) + "(" + formatter1.format(contentDate) + ")",
					ctx.getText(ResourceIds.loginText),
					pendingIntent);
			// OR-ed into the existing flags, so tapping the login notice also dismisses it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			notificationManager.notify(notificationState, notification);
		}
	}	
}
