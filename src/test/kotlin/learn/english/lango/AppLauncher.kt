/*
 * Launches MainActivity against a test backend at BuildConfig.BASE_URL. After idling, it walks the
 * visible view tree to print texts and draws the decor view into a PNG. main runs the same test
 * through JUnitCore so that it can be started as a program.
 */
package learn.english.lango

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import learn.english.lango.presentation.main.MainActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.BackendStandIn
import java.io.File
import kotlin.system.exitProcess

/** Starts the backend stand-in and the app under Robolectric: prints the visible texts and writes target/app.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    /**
     * Koin is global, so stopping it lets the next Robolectric run start Koin again.
     */
    @After fun tearDown() { stopKoin() }

    @Test fun launch(): Unit = BackendStandIn(BuildConfig.BASE_URL).use {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            repeat(10) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() } // images load off the main thread
            sc.onActivity { a ->
                fun dump(v: View) {
                    // isShown is false for a view that is not visible or has an ancestor that is
                    // not visible, so hidden subtrees are skipped.
                    if (!v.isShown) return
                    if (v is TextView && v.text.isNotBlank()) println("${v.javaClass.simpleName}: ${v.text}")
                    if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i))
                }
                dump(a.window.decorView)
                val root = a.window.decorView
                // createBitmap rejects a zero size, so an unmeasured decor view still gives a 1x1
                // image.
                val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bmp))
                // The path is relative to the working directory.
                File("target/app.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screenshot: target/app.png ${bmp.width}x${bmp.height}")
            }
        }
    }

    companion object {
        @JvmStatic fun main(args: Array<String>) {
            val r = JUnitCore.runClasses(AppLauncher::class.java)
            r.failures.forEach { println(it.trace) }
            // Prints each failure's trace, then exits with code 0 on success and 1 on any failure.
            exitProcess(if (r.wasSuccessful()) 0 else 1)
        }
    }
}
