/*
 * Shows MainActivity as it looks on first launch and saves that view as a PNG image. The activity
 * is driven through its whole start-up in one step, and then its window's root view is drawn into
 * a bitmap.
 */
package com.obvenia.uchida001tmhr.secondclock

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test: starts the app as the launcher would, with Robolectric playing Android, and writes
 * what the screen shows to target/app-start.png. Run it with `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // setup() runs create, start, resume and visible, so the decor view has been laid out with
        // a nonzero width and height.
        val view = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Native graphics mode makes this draw produce real pixels; PNG is lossless, so the
        // quality argument of 100 has no effect.
        view.draw(Canvas(bitmap))
        File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
