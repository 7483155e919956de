/*
 * Runs the camera view once under Robolectric as a host app would: it builds the view from the
 * module's definition, sets props from system properties, shows it in a resumed activity and
 * prints events, then takes one picture and prints how its promise settled.
 */
package expo.modules.inspectioncamera

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's screen: an Activity that is a LifecycleOwner, resumed while it shows. */
class HostActivity : Activity(), LifecycleOwner {
  /**
   * Observers are dropped and the state stays RESUMED, so the screen counts as showing throughout.
   */
  override val lifecycle = object : Lifecycle() {
    override fun addObserver(observer: LifecycleObserver) {}
    override fun removeObserver(observer: LifecycleObserver) {}
    override val currentState get() = State.RESUMED
  }
}

/** Does the host's part, as Expo does in the app; the README gives its command and settings. */
@RunWith(RobolectricTestRunner::class)
class ExpoInspectionCameraExample {
  @Test
  fun run() {
    val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    val definition = ExpoInspectionCameraModule().definition().view
    val view = definition.createView(activity, AppContext(activity) { _, name, body -> println("$name $body") })
    // toBoolean is true only for "true" in any case, so -Dtorch=yes sets false.
    for (prop in listOf("torch", "active")) System.getProperty(prop)?.let { definition.setProp(view, prop, it.toBoolean()) }
    System.getProperty("detectionFps")?.let { definition.setProp(view, "detectionFps", it.toDouble()) }
    val (width, height) = System.getProperty("size", "1080x1920").split("x").map { it.toInt() }
    activity.setContentView(view, ViewGroup.LayoutParams(width, height))
    // Robolectric runs main-looper tasks only when idled, so this runs those queued while
    // mounting.
    shadowOf(Looper.getMainLooper()).idle()

    Thread.sleep(2000)
    val promise = Promise()
    definition.callAsyncFunction("takePicture", view, 0.9, promise)
    // If 5 s pass unsettled, await returns anyway with code and value still null, and "takePicture
    // resolved null" prints.
    promise.await(5)
    println(promise.code?.let { "takePicture rejected $it: ${promise.message}" } ?: "takePicture resolved ${promise.value}")
    (view.parent as ViewGroup).removeView(view)
  }
}
