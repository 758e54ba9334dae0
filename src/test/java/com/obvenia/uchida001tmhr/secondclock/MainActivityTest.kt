/*
 * Robolectric tests of MainActivity and VersionActivity. Launching MainActivity starts or stops
 * MainService to match the stored run flag, and the settings switch toggles the service. Each menu
 * item fires its intent, and the version screen shows its text. Started and stopped services and
 * activities are read from the shadow application's queues, and each read takes one entry, so the
 * order of reads matters.
 */
package com.obvenia.uchida001tmhr.secondclock

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = ComponentName(app, MainService::class.java)

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun launchMatchesServiceToStoredRunFlag() {
        launch()
        // With no stored flag, the launch starts nothing and issues a stop, so the flag counts as
        // off by default.
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(service, shadowOf(app).nextStoppedService.component)

        // Writes to the default preferences file, which is named after the package, so the second
        // launch reads the flag; commit() writes it before returning.
        app.getSharedPreferences("com.obvenia.uchida001tmhr.secondclock_preferences", Context.MODE_PRIVATE)
            .edit().putBoolean("run", true).commit()
        launch()
        assertEquals(service, shadowOf(app).nextStartedService.component)
    }

    @Test
    fun runSwitchStartsAndStopsService() {
        val activity = launch()
        // Takes the stop issued at launch off the queue, so the later check sees the stop caused
        // by the switch.
        shadowOf(app).nextStoppedService
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        // Assumes the run switch is the first row of the preference list.
        val switchRow = fragment.listView.getChildAt(0)

        switchRow.performClick()
        // Runs pending main-looper work so the preference change reaches the service call before
        // the queue is read.
        ShadowLooper.idleMainLooper()
        assertEquals(service, shadowOf(app).nextStartedService.component)

        switchRow.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(service, shadowOf(app).nextStoppedService.component)
    }

    @Test
    fun menuItemsStartTheirIntents() {
        val activity = launch()
        fun click(id: Int): Intent {
            shadowOf(activity).clickMenuItem(id)
            // Each click takes one entry from the started-activity queue, so the checks follow
            // click order.
            return shadowOf(activity).nextStartedActivity
        }

        val rate = click(R.id.evaluation)
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("market://details?id=com.obvenia.uchida001tmhr.secondclock", rate.dataString)
        assertEquals("https://example.com/manual", click(R.id.manual).dataString)
        val opinion = click(R.id.opinion)
        assertEquals(Intent.ACTION_SENDTO, opinion.action)
        assertEquals("mailto:opinion@example.com", opinion.dataString)
        assertEquals("Opinion on Second Clock", opinion.getStringExtra(Intent.EXTRA_SUBJECT))
        val privacy = click(R.id.privacy_policy)
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertEquals("https://example.com/privacy", privacy.dataString)
        assertEquals(ComponentName(activity, VersionActivity::class.java), click(R.id.version).component)

        // With activity checking on, intents that no installed activity resolves cannot start. The
        // count of 4 shows that each of the four outside links answers with a toast instead; the
        // version item, which opens an in-app screen, is left out.
        shadowOf(app).checkActivities(true)
        for (id in listOf(R.id.evaluation, R.id.manual, R.id.opinion, R.id.privacy_policy)) {
            shadowOf(activity).clickMenuItem(id)
        }
        assertEquals(4, ShadowToast.shownToastCount())
    }

    @Test
    fun versionScreenShowsNameVersionAndCopyright() {
        val activity = Robolectric.buildActivity(VersionActivity::class.java).setup().get()
        val text = activity.findViewById<TextView>(R.id.textViewVersionCopyrights).text
        assertEquals("Second Clock version 31.10.1\nCopyright (c) the app's maker", text.toString())
    }
}
