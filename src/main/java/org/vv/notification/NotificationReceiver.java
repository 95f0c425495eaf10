/*
 * Posts a reminder notification each time a broadcast reaches this receiver. onReceive hands its
 * context and intent to initNotification, which builds the notification, makes tapping it open
 * MainActivity, and posts it.
 */
package org.vv.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Random;

import org.vv.idiomgame0.MainActivity;
import org.vv.idiomgame0.R;

public class NotificationReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        //接收Alarm请求并初始化通知
        initNotification(context,intent);
    }
    
    private void initNotification(Context context, Intent intent) {
        //创建NotificationManager
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        
        //创建Notification.Builder对象
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
 
        //PendingIntent点击通知后所跳转的页面
        Intent titlingbackIntent = new Intent(context, MainActivity.class);

        // Wraps the MainActivity intent so the system can launch that activity when the user taps
        // the notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, titlingbackIntent, 
                Notification.FLAG_AUTO_CANCEL);
 
        //通过builder设置通知的各种属性
        builder.setContentTitle("成语爱消除")
                .setContentText("几天没练习了，来看看吧")
                .setContentIntent(pendingIntent)
                .setTicker("成语爱消除")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)  
                .setDefaults(Notification.DEFAULT_LIGHTS)   //将Notification的默认属性设置为闪光灯
                .setSmallIcon(R.drawable.ic_launcher);
        
        Notification notification = builder.build();              //将builder对象转换为普通的notification
        // Plain assignment overwrites every flag that build() set, leaving only auto-cancel, so
        // tapping the notification dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The id falls in 5000 to 14999 (nextInt 0 gives 5000, 9999 gives 14999), so a new
        // reminder usually sits beside earlier ones instead of replacing them.
        nm.notify(new Random().nextInt(10000)+5000, notification);        //运行通知
    }
 
}
