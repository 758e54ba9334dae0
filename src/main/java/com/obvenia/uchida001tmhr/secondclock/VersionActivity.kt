package com.obvenia.uchida001tmhr.secondclock

import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class VersionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_version)

        // テキストの入力
        // If the package is not found, the text view is left as the layout defines it and the
        // activity returns early.
        val versionName = try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (_: PackageManager.NameNotFoundException) {
            Log.d("VersionActivity", "PackageManager.NameNotFoundException")
            return
        }
        // 入力
        val textViewVersionCopyrights: TextView = findViewById(R.id.textViewVersionCopyrights)
        // Parts are joined with no separators, so any spacing must come from the string resources.
        val text = resources.getString(R.string.app_name) +
                resources.getString(R.string.version) +
                versionName +
                "\n" +
                resources.getString(R.string.copyright)
        // テキストビューの入力に使用。\nを中身に含めることで改行する。
        textViewVersionCopyrights.text = text

    }
}
