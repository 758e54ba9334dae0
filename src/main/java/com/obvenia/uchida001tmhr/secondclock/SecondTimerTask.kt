/*
 * Each run sets the title of MainService's shared notification builder to the current second and
 * reposts it under the fixed ID, so it replaces the existing notification.
 */
package com.obvenia.uchida001tmhr.secondclock

import android.content.Context
import android.text.format.DateFormat
import java.util.TimerTask

class SecondTimerTask(private val context: Context) : TimerTask() {
    // 現在時刻を秒まで通知のタイトルに表示し、通知を出し直す
    override fun run() {
        val pattern = if (DateFormat.is24HourFormat(context)) "HH:mm:ss" else "h:mm:ss a"
        MainService.builder.setContentTitle(DateFormat.format(pattern, System.currentTimeMillis()))
        MainService.notificationManager.notify(MainService.NOTIFICATION_ID, MainService.builder.build())
    }
}
