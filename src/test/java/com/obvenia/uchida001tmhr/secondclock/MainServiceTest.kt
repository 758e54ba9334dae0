/*
 * Robolectric tests of MainService: its quiet foreground notification and channel, the timer that
 * keeps the title at the current second, and cleanup on destroy. The controller field creates and
 * starts a fresh service for each test. Each test then destroys it, so that the real timer does
 * not keep running afterwards.
 */
package com.obvenia.uchida001tmhr.secondclock

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.os.Build
import android.text.format.DateFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(NotificationManager::class.java)
    private val controller = Robolectric.buildService(MainService::class.java).create().startCommand(0, 1)

    private fun posted() = shadowOf(manager).getNotification(MainService.NOTIFICATION_ID)

    @Test
    fun startPostsQuietForegroundNotificationOpeningMainActivity() {
        val notification = shadowOf(controller.get()).lastForegroundNotification
        // The notification posted to the manager must be the same one passed to startForeground.
        assertEquals(notification, posted())
        val channel = manager.getNotificationChannel(MainService.MAIN_CHANNEL)
        assertEquals(NotificationManager.IMPORTANCE_MIN, channel.importance)
        assertFalse(channel.canShowBadge())
        assertNull(channel.sound)
        assertEquals(MainService.MAIN_CHANNEL, notification.channelId)
        assertEquals("The clock is running", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertNotNull(notification.smallIcon)
        assertEquals(ComponentName(context, MainActivity::class.java),
            shadowOf(notification.contentIntent).savedIntent.component)
        controller.destroy()
    }

    @Test
    fun timerKeepsTitleAtCurrentSecondUntilServiceIsDestroyed() {
        val pattern = if (DateFormat.is24HourFormat(context)) "HH:mm:ss" else "h:mm:ss a"
        fun clock(millis: Long) = DateFormat.format(pattern, millis).toString()
        val deadline = System.currentTimeMillis() + 3000
        var shown = false
        // Polls every 100 ms for up to three seconds, because the real timer thread fires on
        // wall-clock time rather than on Robolectric's looper.
        while (!shown && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            val title = posted().extras.getCharSequence(Notification.EXTRA_TITLE).toString()
            val now = System.currentTimeMillis()
            // The previous second is also accepted, since the title may have been set just before
            // a second boundary; for example, title 12:00:04 read at 12:00:05.020 still matches.
            shown = title == clock(now) || title == clock(now - 1000)
        }
        assertTrue(shown)

        controller.destroy()
        // Destroying the service must clear the shared timer and remove the notification.
        assertNull(TimerManager.mTimer)
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    @Test
    fun stopBelowApi26ClosesNotification() {
        controller.destroy()
        // Clearing the static manager makes the new service fetch it again, and faking SDK 25
        // sends it down the pre-API-26 stop path; the notification must still end up removed.
        ReflectionHelpers.setStaticField(MainService::class.java, "notificationManager", null)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        Robolectric.buildService(MainService::class.java).create().startCommand(0, 1).destroy()
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }
}
