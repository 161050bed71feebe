/*
 * Builds an Android notification that opens the threat details screen with every threat type
 * passed along. Callers set the title, text and priority, call buildNotification, and then fetch
 * the result with getNotification. Setters called after building have no effect until
 * buildNotification runs again. getNotification returns null before the first build.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.zennorex.active.shield.R;
import com.zennorex.active.shield.ThreatDetailsActivity;

public class ThreatNotifier {
	private Context context;
	private Notification notification;
	private NotificationCompat.Builder builder;

	/*** properties ***/
	private String title;
	private String text;
	private int priority;
	
	public ThreatNotifier(Context context) {
		this.context = context;
	}

	public void buildNotification() {
		
		builder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_stat_action_info_outline)
        .setContentTitle(title)
        .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(text))
        .setContentText(text);
		
		// Threat types travel as enum ordinals, which depend on declaration order, so reordering
		// ThreatType changes what these ints mean.
		Intent notificationIntent = new Intent(context, ThreatDetailsActivity.class);
		// put all threats into the threat details activity
		notificationIntent.putExtra("events", new int[]{
				ThreatType.ROOT.ordinal(),
				ThreatType.NETWORK_SSL_STRIPPING.ordinal(),
				ThreatType.APP_REPACKAGED.ordinal(),
				ThreatType.MALWARE.ordinal(),
				ThreatType.MALICIOUS_IP.ordinal(),
				ThreatType.NETWORK_MITM.ordinal(),
				ThreatType.WIFI_CONNECTION.ordinal(),
				ThreatType.CAPTIVE_PORTAL.ordinal(),
				ThreatType.ROUGE_WIFI.ordinal(),
				ThreatType.PORT_SCANNING.ordinal(),
				ThreatType.STAGE_FRIGHT.ordinal(),
				ThreatType.USB_DEBUGGING_ENABLED.ordinal(),
				ThreatType.UNKNOWN_SOURCE_INSTALLATION.ordinal(),
				ThreatType.DEVICE_ENCRYPTED.ordinal(),
				ThreatType.SCREEN_PASS_CODE_NOT_PRESENT.ordinal(),
				ThreatType.DEV_MODE_ENABLED.ordinal(),
				ThreatType.OUT_OF_DATE_OS.ordinal(),
				ThreatType.FAKE_SSL_CERTIFICATES.ordinal(),
				ThreatType.DEVICE_ADMIN_LIST.ordinal()
				});
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Pressing back from the details screen leads to MainActivity, its parent in the manifest,
		// instead of closing the app.
		stackBuilder.addParentStack(ThreatDetailsActivity.class);
		stackBuilder.addNextIntent(notificationIntent);
	
	  // Request code 0 with FLAG_UPDATE_CURRENT makes every build reuse one PendingIntent and
	  // replace its extras.
	  PendingIntent resultPendingIntent =
	        stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		// Tapping the notification dismisses it.
		builder.setAutoCancel(true);
		builder.setContentIntent(resultPendingIntent);
		// priority is 0 if setPriority was never called, which matches NotificationCompat's
		// default priority.
		builder.setPriority(priority);
		// The vibration pattern is no delay, then 100 ms of vibration.
		builder.setVibrate(new long[]{ 0, 100});

		notification = builder.build();
		// When this notification is re-posted under the same id, the update is silent instead of
		// alerting again.
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}


	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Notification getNotification() {
		return notification;
	}

}
