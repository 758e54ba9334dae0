/*
 * A foreground service that shows a persistent, silent, minimum-importance notification and runs a
 * repeating timer through TimerManager while it lives. onCreate creates the channel and
 * notification and calls startForeground. onStartCommand sets serviceRunning and starts the timer.
 * onDestroy clears the flag, stops the timer and cancels the notification. notificationManager and
 * builder live in the companion object, so they stay uninitialized until onCreate runs.
 */
package com.obvenia.uchida001tmhr.secondclock

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat

class MainService : Service() {
    companion object {
        /**
         * This is true only between onStartCommand and onDestroy.
         */
        var serviceRunning = false
        const val MAIN_CHANNEL = "Main Channel"
        const val NOTIFICATION_ID = 1
        lateinit var notificationManager: NotificationManager
        lateinit var builder: NotificationCompat.Builder
    }

    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }

    override fun onCreate() {
        super.onCreate()
        // 通知を製作・発行済なclassを入れる
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only on API 26 and later. On older versions
        // NotificationCompat ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知チャンネルを製作
            val channel = NotificationChannel(
                MAIN_CHANNEL,
                getString(R.string.second_channel),
                NotificationManager.IMPORTANCE_MIN
            )
            // A channel's sound and badge settings are fixed once it is created. Changing these
            // calls won't alter a channel already registered on the device.
            channel.setShowBadge(false)
            channel.setSound(null, null)
            // 通知チャンネルをセットする
            notificationManager.createNotificationChannel(channel)
        }

        // 通知押下時にActivityを起動させる ･･･ アプリとの懸け橋
        val activities = arrayOf(Intent(applicationContext, MainActivity::class.java))
        // FLAG_IMMUTABLE is required from API 31. FLAG_CANCEL_CURRENT replaces any earlier pending
        // intent that has request code 0.
        val pendingIntent = PendingIntent.getActivities(
            applicationContext,
            0,
            activities,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
        )
        // 通知の製作物
        builder =
            NotificationCompat.Builder(applicationContext, MAIN_CHANNEL)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_clock)
                .setContentTitle(resources.getString(R.string.app_name))
                .setContentText(resources.getString(R.string.count_active))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
        val notification = builder.build()
        // This must follow startForegroundService within a few seconds. Doing it in onCreate
        // ensures it happens before the first onStartCommand.
        startForeground(NOTIFICATION_ID, notification)
    }

    // サービスが立ち上げられた時
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // サービス稼働中に設定
        serviceRunning = true
        // TimerManager keeps its timer in a companion object, so this fresh instance still reaches
        // the same timer that stopTimer in onDestroy cancels.
        TimerManager(applicationContext).startTimer()
        // ------------------------------------------------------
        // - START_STICKY
        //     システムにより強制終了されたときでも再び Service を保持します。
        //     その際 onStartCommand(Intent, int, int) が run されることになりますが、
        //     引数に渡されるIntentオブジェクトは null が入ります。
        // - START_NOT_STICKY
        //     システムにより強制終了されたとしても Service は保持されず、再生成されません。
        //     startService(Intent)がない限り Service は run 状態にならないということになります。
        // - START_REDELIVER_INTENT
        //     Service が強制終了された場合、onStartCommand に渡されたIntentの内容を保持し、再生成します。
        //     onStartCommandに渡されるIntentの内容は強制終了前のものが渡されます。
        // ------------------------------------------------------
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()

        serviceRunning = false
        TimerManager(applicationContext).stopTimer()
        // 通知を閉じる
        notificationManager.cancel(
            NOTIFICATION_ID
        )
    }
}
