/*
 * Posts a fixed reminder to add the day's expenses whenever WorkManager runs this worker: doWork
 * passes the text to showNotification, which builds a notification that opens MainActivity when
 * tapped, and then reports success unconditionally.
 */
package com.velvomex.hisabkitab.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.velvomex.hisabkitab.MainActivity;
import com.velvomex.hisabkitab.R;

public class DailyNotificationWorker extends Worker {
    public DailyNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private void showNotification(String title, String content) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "daily_reminder_channel";

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across runs, and
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setSmallIcon(R.drawable.ic_mobile)
                .setContentTitle(title)
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // Channels exist only on Android 8.0 and later, where a notification on an unregistered
        // channel is not shown; creating an existing channel id again is harmless, so it is
        // registered on every run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Daily Reminder", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 1 means each run replaces the previous reminder instead of stacking a new
        // one.
        notificationManager.notify(1, builder.build());
    }

    @NonNull
    @Override
    public Result doWork() {
        showNotification("Add today's expenses","Just a reminder to add today's expenses that you made.");
        return Result.success();
    }
}
