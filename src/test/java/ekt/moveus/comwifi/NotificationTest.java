/*
 * Tests notifications that the page schedules through the bridge, with the id and delay passed as
 * strings. Scheduling sets an RTC alarm at the current time plus the delay, and nothing is posted
 * yet. When the alarm fires, a notification with that id shows the title, big text and summary,
 * and tapping it opens MainActivity. With an empty big text, the message takes the big-text slot
 * and no summary is set. Two pending notifications keep their own texts.
 */
package ekt.moveus.comwifi;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTest {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aScheduledNotificationShowsWhenItsAlarmFires() {
        long now = System.currentTimeMillis();
        page().scheduleNotification("7", "60000", "Nueva red", "Ya puedes conectarte a la red WiFi", "Conéctate");
        idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The one-second tolerance allows for the time between reading the clock here and the
        // scheduling inside the app.
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 1000);
        // Nothing is posted until the alarm fires.
        assertNull(shadowOf(notifications()).getNotification(7));

        alarms().fireAlarm(alarm);
        idle();

        Notification notification = shadowOf(notifications()).getNotification(7);
        assertEquals("Nueva red", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ya puedes conectarte a la red WiFi", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Conéctate", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // The saved intent of the content PendingIntent names MainActivity as its component.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void withoutBigTextTheMessageIsShown() {
        // Big text is empty here, so the last argument fills the big-text slot.
        page().scheduleNotification("8", "1000", "Aviso", "", "Tu conexión ha caducado");
        idle();

        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();

        Notification notification = shadowOf(notifications()).getNotification(8);
        assertEquals("Tu conexión ha caducado", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT));
    }

    @Test
    public void eachScheduledNotificationKeepsItsOwnText() {
        page().scheduleNotification("42", "60000", "Bono WiFi", "Tu bono caduca mañana", "Renueva");
        page().scheduleNotification("43", "120000", "Aviso", "", "Sin texto largo");
        idle();

        // Both alarms are kept. Firing them shows that each notification carries its own title
        // rather than the latest one scheduled.
        assertEquals(2, alarms().getScheduledAlarms().size());
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();

        assertEquals("Bono WiFi", shadowOf(notifications()).getNotification(42).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Aviso", shadowOf(notifications()).getNotification(43).extras.getString(Notification.EXTRA_TITLE));
    }
}
