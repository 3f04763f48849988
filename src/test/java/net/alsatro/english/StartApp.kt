package net.alsatro.english

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * The README's start command (mvn -B test -Dtest=StartApp): the app as a device runs it, against
 * the content API replacement on this machine (or against nothing with -Dstart.offline=true).
 * -Dstart.log=true prints the app's log. Prints what the screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        if (System.getProperty("start.log") == "true") ShadowLog.stream = System.out
        val server = if (System.getProperty("start.offline") == "true") null.also { AppHost.pointAtNothing() } else AppHost.startServer()
        try {
            val host = AppHost()
            host.launcher()
            println("Activity: " + host.top?.javaClass?.name)
            host.dialog?.let { println("Dialog open") }
            println("Screen texts:")
            host.texts().forEach { println("  $it") }
            host.outside.forEach { println("Sent outside the app: $it") }
            val png = File(System.getProperty("build.dir", "target"), "screen.png")
            host.savePng(png)
            println("Screen saved to ${png.absolutePath}")
        } finally {
            server?.stop()
        }
    }
}
