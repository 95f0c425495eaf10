/*
 * Turns the repeating reminder alarm, which broadcasts to NotificationReceiver, on or off.
 */
package org.vv.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class NotificationUtils {

    public static void setReminder(Context context, boolean is_selected) {

        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationReceiver.class);
        // The same intent and request code 0 give a matching PendingIntent on every call, so
        // cancel removes the alarm an earlier call set.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

        // The interval is 3 * 24 * 3600 * 1000 = 259,200,000 ms, which still fits in an int.
        if (is_selected) {
            //RTC_WAKEUP：按系统时间触发并唤醒设备，三天后开始，每三天提醒一次
        	alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 3 * 24 * 3600 * 1000, 3 * 24 * 3600 * 1000, pi);
            return;
        }

        alarm.cancel(pi);
    }
}
