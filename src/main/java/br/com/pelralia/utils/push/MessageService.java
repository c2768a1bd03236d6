/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed registration token is logged and saved
 * to preferences, and each incoming message's data payload becomes a system notification.
 * onMessageReceived reads the title, the body and an optional promotion id and push code from the
 * data map, then passes them to sendNotification, which picks the activity to open and builds the
 * notification.
 */
package br.com.pelralia.utils.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import br.com.pelralia.R;
import br.com.pelralia.activities.PromotionDetailActivity;
import br.com.pelralia.activities.SplashScreenActivity;
import br.com.pelralia.utils.LogUtil;
import br.com.pelralia.utils.PreferenceData;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MessageService extends FirebaseMessagingService
{
	@Override
	public void onNewToken(String token)
	{
		super.onNewToken(token);
		
		LogUtil.log("MessageService", "NEW TOKEN: " + token);
		
		// Saving the token here lets the rest of the app read it later, since Firebase calls this
		// whenever it issues a new token.
		PreferenceData.setPushToken(token, this.getApplicationContext());
	}
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		super.onMessageReceived(remoteMessage);
		
		Map<String, String> data = remoteMessage.getData();
		
		String promocaoId = null;
		String pushCode = null;
		
		// An absent "promotion" key leaves promocaoId null, which later sends the tap to the
		// splash screen. Title and body are read without a check and may be null.
		if (data.containsKey("promotion") == true) promocaoId = data.get("promotion");
		if (data.containsKey("push_code") == true) pushCode = data.get("push_code");
		
		String title = data.get("title");
		String body = data.get("body");
		
		sendNotification(this.getApplicationContext(), title, body, promocaoId, pushCode);
	}
	
	private void sendNotification(Context context, String title, String body, String promocaoId, String pushCode)
	{
		Intent intent;
		
		// With a promotion id, the tap opens the detail screen with both extras, and pushCode may
		// be null. Otherwise the app starts at the splash screen.
		if (promocaoId != null)
		{
			intent = new Intent(context, PromotionDetailActivity.class);
			intent.putExtra("promotionId", promocaoId);
			intent.putExtra("push_code", pushCode);
		}
		else
		{
			intent = new Intent(context, SplashScreenActivity.class);
		}
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Because the request code is always 0, FLAG_UPDATE_CURRENT makes each new message
		// overwrite the extras of the single existing pending intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		final String channelId = context.getString(R.string.NOTIFICATION_CHANNEL);
		
		// Channels exist only from Android O onward. Creating a channel with an id that already
		// exists doesn't duplicate it, so this can run on every message. The channel id also
		// serves as its visible name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
			
			notificationManager.createNotificationChannel(channel);
		}
		
		Notification notification =
		new NotificationCompat.Builder(context, channelId)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
		.setSmallIcon(R.drawable.logo)
		.setContentTitle(title)
		.setContentText(body)
		.setColor(ContextCompat.getColor(context, R.color.appBlue))
		.setAutoCancel(true)
		.setDefaults(Notification.DEFAULT_SOUND)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(body))
		.setContentIntent(pendingIntent)
		.setVibrate(new long[]{1000})
		.build();
		
		// The fixed id 0 means each notification replaces the previous one instead of stacking.
		notificationManager.notify(0, notification);
	}
}
