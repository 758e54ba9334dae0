/*
 * Shows a settings screen and keeps a background clock service in step with the "run" boolean
 * preference. On creation it starts or stops the service from the stored value. A registered
 * change listener does the same whenever that value changes. The options menu opens external
 * pages, a mail composer or VersionActivity. When no app can handle an external intent, it shows a
 * toast.
 */
package com.obvenia.uchida001tmhr.secondclock

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.SharedPreferences
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat

class MainActivity : AppCompatActivity() {
    /**
     * Held in a field because SharedPreferences keeps only a weak reference to registered
     * listeners. A local lambda could be garbage-collected and stop firing. Keys other than "run"
     * are ignored.
     */
    private val changeListener = SharedPreferences.OnSharedPreferenceChangeListener { pre, key ->
        val serviceIntent = Intent(this, MainService::class.java)
        when (key) {
            "run" -> {
                // A true value starts the service. A false or missing value stops it.
                if (pre!!.getBoolean(key, false)) {
                    // From API 26 a background start must use startForegroundService, and the
                    // service must then call startForeground. MainService does this in onCreate.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(serviceIntent)
                    } else {
                        startService(serviceIntent)
                    }
                } else {
                    stopService(serviceIntent)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        // This runs only on first creation. After a configuration change the fragment manager
        // restores the fragment itself, so replacing again would build a second one.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        }

        // アプリ起動時に常駐サービスを立ち上げ
        val preferences = this.getSharedPreferences("com.obvenia.uchida001tmhr.secondclock_preferences", Context.MODE_PRIVATE)
        preferences.registerOnSharedPreferenceChangeListener(changeListener)
        val serviceIntent = Intent(this, MainService::class.java)
        if (preferences.getBoolean("run", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent)
            } else {
                startService(serviceIntent)
            }
        } else {
            // Calling stopService when the service isn't running has no effect, so this is
            // harmless on a fresh launch.
            stopService(serviceIntent)
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.evaluation -> {
                val uri = Uri.parse("market://details?id=$packageName")
                // This assigns the activity's own intent property, so getIntent() returns this
                // intent from now on.
                intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    // A device with no app for the market scheme throws ActivityNotFoundException.
                    // The toast reports this, and the item still counts as handled.
                    startActivity(intent)
                } catch (_: ActivityNotFoundException) {
                    Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show()
                }
                true
            }
            R.id.manual -> {
                val uri = Uri.parse(resources.getString(R.string.manual_url))
                intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(intent)
                } catch (_: ActivityNotFoundException) {
                    Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show()
                }
                true
            }
            R.id.opinion -> {
                val uri = Uri.parse("mailto:${resources.getString(R.string.my_address)}")
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that send email. The
                // subject comes prefilled.
                intent = Intent(Intent.ACTION_SENDTO, uri)
                intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.opinion_subject))
                try {
                    startActivity(intent)
                } catch (_: ActivityNotFoundException) {
                    Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show()
                }
                true
            }
            R.id.privacy_policy -> {
                val uri = Uri.parse(resources.getString(R.string.privacy_policy_url))
                intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(intent)
                } catch (_: ActivityNotFoundException) {
                    Toast.makeText(this, R.string.no_app, Toast.LENGTH_SHORT).show()
                }
                true
            }
            R.id.version -> {
                // This is an explicit intent to an activity in this app, so there is no fallback
                // toast.
                intent = Intent(this, VersionActivity::class.java)
                startActivity(intent)
                true
            }
            else -> {
                // Other ids go to the base class so its default handling still applies.
                super.onOptionsItemSelected(item)
            }
        }
    }
}
