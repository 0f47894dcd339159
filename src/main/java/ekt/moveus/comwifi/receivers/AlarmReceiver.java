/*
 * Receives a broadcast and posts a notification built from its id, title, message and bigText
 * extras. Tapping the notification opens MainActivity and dismisses the notification. The id
 * extra, which defaults to 1, decides which notification is posted or replaced.
 */
package ekt.moveus.comwifi.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import ekt.moveus.comwifi.MainActivity;
import ekt.moveus.comwifi.R;

public class AlarmReceiver extends BroadcastReceiver {

    private NotificationManager mNotificationManager;
    /**
     * Set again from the intent on each receive, so it holds the id from the last broadcast.
     */
    private int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses request code 0 and no flags.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);

        if(intent != null){
            NOTIFICATION_ID = intent.getIntExtra("id", 1);
            String contentTitle = intent.getStringExtra("title");
            String bigText = intent.getStringExtra("bigText");
            String description = intent.getStringExtra("message");

            NotificationCompat.BigTextStyle bigTextExt;
            // bigText must be present. When it has text, it becomes the expanded text with message
            // as the summary; when empty, message itself is expanded.
            if (!bigText.isEmpty()) {
                bigTextExt = new NotificationCompat.BigTextStyle()
                        .bigText(bigText).setSummaryText(description);

            } else {
                bigTextExt = new NotificationCompat.BigTextStyle()
                        .bigText(description);
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(contentTitle)
                            .setStyle(bigTextExt)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true);

            // Posting again with the same id replaces the earlier notification.
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }
}
