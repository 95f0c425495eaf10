/*
 * Robolectric tests for the info screen, the practice reminder and the idiom list dialog. They
 * drive real activities and read results through shadows. One test checks the about text with the
 * version and that both protocol buttons open the protocol screen with different content. One
 * follows the reminder from scheduling, through the broadcast's notification, to cancellation and
 * the saved state. One checks the list dialog's rows, its detail dialog and its two callbacks.
 */
package org.vv.idiomgame0;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.vv.idiomgame0.Ui.findText;
import static org.vv.idiomgame0.Ui.idle;
import static org.vv.idiomgame0.Ui.text;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.thjhsoft.protocal.UserProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.vv.notification.NotificationReceiver;
import org.vv.notification.NotificationUtils;

import java.nio.charset.StandardCharsets;

/** The info screen, the practice reminder and the idiom list dialog. */
@RunWith(RobolectricTestRunner.class)
public class InfoReminderDialogTest {

    /**
     * Three days in milliseconds, 3·24·3600·1000 = 259,200,000. It is both the expected first
     * delay and the repeat interval of the alarm.
     */
    private static final long THREE_DAYS = 3L * 24 * 3600 * 1000;

    @Test
    public void infoShowsAboutAndVersionAndOpensTheProtocols() throws Exception {
        InfoMenuActivity info = Robolectric.buildActivity(InfoMenuActivity.class).setup().get();
        // Reads the raw about text as UTF-8, so the expected info text is built from the resource
        // instead of copied into the test.
        String about = new String(info.getResources().openRawResource(R.raw.about).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(about.startsWith("成语爱消除\n"));
        // The info view shows the about text followed directly by the version string, with no
        // separator between them.
        assertEquals(about + "1.42", text(info.findViewById(R.id.tv_info)));

        info.findViewById(R.id.btn_agree).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is taken
        // before the next click.
        Intent agreement = shadowOf(info).getNextStartedActivity();
        info.findViewById(R.id.btn_safe).performClick();
        Intent privacy = shadowOf(info).getNextStartedActivity();
        assertEquals(UserProtocolActivity.class.getName(), agreement.getComponent().getClassName());
        UserProtocolActivity shown = Robolectric.buildActivity(UserProtocolActivity.class, agreement).setup().get();
        assertNotNull(findText(shown.getWindow().getDecorView(), "用户协议"));
        // The privacy intent gives a screen with a different title, so the two buttons send
        // different extras to the same activity.
        shown = Robolectric.buildActivity(UserProtocolActivity.class, privacy).setup().get();
        assertEquals("隐私政策", shown.getTitle());
    }

    @Test
    public void reminderSwitchSetsAndCancelsTheAlarmWhoseBroadcastNotifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // getReceiverInfo fails unless the receiver is declared in the manifest, and without that
        // declaration the alarm's broadcast could not reach it.
        assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, NotificationReceiver.class), 0));

        // The time taken before setup bounds the trigger time from below, and the current time
        // after scheduling bounds it from above.
        long before = System.currentTimeMillis();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CheckBox reminder = main.findViewById(R.id.cb_reminder);
        // With no saved value the checkbox defaults to checked, so creating the screen is enough
        // to schedule the alarm.
        assertTrue(reminder.isChecked());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(THREE_DAYS, alarm.getIntervalMs());
        // The first trigger is three days after scheduling. For example, if before = 1,000 ms, the
        // trigger must fall between 259,201,000 and now + 259,200,000.
        assertTrue(alarm.getTriggerAtMs() >= before + THREE_DAYS && alarm.getTriggerAtMs() <= System.currentTimeMillis() + THREE_DAYS);

        // Sends the scheduled PendingIntent by hand, delivering the broadcast as the alarm would.
        alarm.operation.send();
        idle(0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("成语爱消除", shadowOf(n).getContentTitle());
        assertEquals("几天没练习了，来看看吧", shadowOf(n).getContentText());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The notification's content intent must reopen the main menu.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Unchecking cancels the alarm and saves false. A freshly created screen must then come up
        // unchecked and schedule nothing.
        reminder.performClick();
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(app.getSharedPreferences("config", 0).getBoolean("reminder", true));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((CheckBox) main.findViewById(R.id.cb_reminder)).isChecked());
        assertNull(alarms.getNextScheduledAlarm());

        // setReminder also works when given the application context instead of an activity.
        NotificationUtils.setReminder(app, true);
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void idiomListShowsNamesDetailsAndCallsBack() {
        MainActivity owner = Robolectric.buildActivity(MainActivity.class).setup().get();
        StringBuilder calls = new StringBuilder();
        CYCZListDialog.ICallback callback = new CYCZListDialog.ICallback() {
            public void finish() { calls.append("finish "); }
            public void go() { calls.append("go "); }
        };
        // Each entry has four @-separated fields, and the list shows only the first field, the
        // word.
        String[] entries = {"一心一意@yī xīn yī yì@<b>专心</b>@出处一", "三心二意@sān xīn èr yì@犹豫@出处二"};
        CYCZListDialog list = new CYCZListDialog(owner, R.style.theme_dialog, entries, callback);
        list.show();
        ListView lv = list.findViewById(R.id.lv);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("三心二意", lv.getAdapter().getItem(1));

        // Clicking row 0 opens an AlertDialog titled with that word. Its message is the third
        // field with its tags rendered away, followed directly by the fourth field; the second
        // field is left out.
        lv.performItemClick(null, 0, 0);
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("一心一意", shadowOf(detail).getTitle());
        assertEquals("专心出处一", shadowOf(detail).getMessage().toString());

        // Each of the two buttons dismisses the dialog and calls its own callback once. The order
        // recorded in calls shows which button fired.
        list.findViewById(R.id.tv_finish).performClick();
        assertFalse(list.isShowing());
        list.show();
        list.findViewById(R.id.tv_go).performClick();
        assertFalse(list.isShowing());
        assertEquals("finish go ", calls.toString());
    }
}
