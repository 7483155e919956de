/*
 * Drives the camera view end to end under Robolectric: each test paints a scene, mounts the view
 * through the module's definition and checks the events JavaScript would get, the camera binding
 * or takePicture's promise. Events arrive on other threads, so they are gathered in a thread-safe
 * list and awaited by polling. A camera reads the scene when it opens, so scene() runs before the
 * mount it affects.
 */
package expo.modules.inspectioncamera

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.mlkit.vision.objects.ObjectDetector
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Mounts the view through the module's definition, as the host does in the example. */
@RunWith(RobolectricTestRunner::class)
class ExpoInspectionCameraTest {
  private val definition = ExpoInspectionCameraModule().definition().view
  private val events = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()
  /**
   * The provider is one per process, so closeCamera unbinds it after each test to keep a camera
   * from carrying over.
   */
  private val provider = ProcessCameraProvider.getInstance(android.app.Application()).get()

  /**
   * System properties outlive a test in this JVM, so each test starts from the default scene at
   * rotation 0.
   */
  init {
    scene()
  }

  @After
  fun closeCamera() = provider.unbindAll()

  /** A dark 100x50 scene with white boxes (left, top, width, height); by default a 40x30 one and a 10x10 one. */
  private fun scene(rotation: Int = 0, boxes: List<List<Int>> = listOf(listOf(20, 5, 40, 30), listOf(75, 30, 10, 10))) {
    val image = BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply { color = Color.WHITE }.also { g -> boxes.forEach { (x, y, w, h) -> g.fillRect(x, y, w, h) } }
    val file = File.createTempFile("scene", ".png").apply { deleteOnExit() }
    ImageIO.write(image, "png", file)
    System.setProperty("camera.scene", file.path)
    System.setProperty("camera.rotation", "$rotation")
  }

  private fun mount(vararg props: Pair<String, Any>, size: Int? = null, activity: Activity = host()): ExpoInspectionCameraView {
    val view = definition.createView(activity, AppContext(activity) { _, name, body -> events += name to body })
    props.forEach { (name, value) -> definition.setProp(view, name, value) }
    size?.let { activity.setContentView(view, ViewGroup.LayoutParams(it, it)) }
    // Runs what was posted to the main looper while the view was created and attached.
    shadowOf(Looper.getMainLooper()).idle()
    return view as ExpoInspectionCameraView
  }

  private fun host(): Activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

  private fun received(name: String) = events.filter { it.first == name }.map { it.second }

  /** Waits up to 5 s for the [count]th event named [name] from now on. */
  private fun next(name: String, count: Int = 1): Map<String, Any?> {
    // Counting from now: with one onDetection received and count 2, wanted is 3 and the third is
    // returned; if it never comes, the index fails the test after 5 s.
    val wanted = received(name).size + count
    for (wait in 1..500) if (received(name).size < wanted) Thread.sleep(10)
    return received(name)[wanted - 1]
  }

  private fun takePicture(view: View) = Promise().also {
    definition.callAsyncFunction("takePicture", view, 0.9, it)
    it.await(5)
  }

  /**
   * Doubles are rounded to four places, and the body must have exactly these keys.
   */
  private fun assertBox(x: Double, y: Double, width: Double, height: Double, body: Map<String, Any?>) =
    assertEquals(mapOf("found" to true, "x" to x, "y" to y, "width" to width, "height" to height, "confidence" to 1.0),
      body.mapValues { (it.value as? Double)?.let { value -> Math.round(value * 1e4) / 1e4 } ?: it.value })

  @Test
  fun mountSendsReadyThenDeclaredEventsWithTheLargestBoxInTheFrame() {
    mount()
    assertEquals(listOf(emptyMap<String, Any>()), received("onReady"))
    // The 40x30 box at (20, 5) of the 100x50 frame gives x 20/100 = 0.2, y 5/50 = 0.1, width
    // 40/100 = 0.4 and height 30/50 = 0.6.
    assertBox(0.2, 0.1, 0.4, 0.6, next("onDetection"))
    assertEquals(setOf("onReady", "onDetection"), events.map { it.first }.toSet())
  }

  @Test
  fun mountErrors() {
    // A plain Activity is not a LifecycleOwner, which gives the first error.
    mount(activity = Robolectric.buildActivity(Activity::class.java).setup().get())
    System.setProperty("camera.scene", "/no/scene.png")
    mount()
    assertEquals(listOf("Нет экрана для камеры", "The back camera can't open: no image in /no/scene.png"),
      received("onError").map { it["message"] })
    assertEquals(listOf("onError", "onError"), events.map { it.first })
  }

  @Test
  fun unmountUnbindsStopsAnalysisAndClosesTheDetectorAndAReattachBindsAgain() {
    val view = mount(size = 100)
    next("onDetection")
    val parent = view.parent as ViewGroup
    parent.removeView(view)
    assertNull(provider.camera)
    Thread.sleep(100) // a frame already handed to the analyzer may still report
    val analysed = events.size
    Thread.sleep(500)
    assertEquals(analysed, events.size)
    // Reads private fields by name, so renaming analysisExecutor or detector breaks this test.
    fun field(name: String) = view.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(view)
    assertTrue((field("analysisExecutor") as ExecutorService).isShutdown)
    assertTrue((field("detector") as ObjectDetector).isClosed)
    parent.addView(view)
    shadowOf(Looper.getMainLooper()).idle()
    next("onDetection")
    assertNull(takePicture(view).code)
  }

  @Test
  fun detectionTurnsTheBoxWithTheFrameRotation() {
    scene(rotation = 90)
    mount()
    // Turned upright, the 100x50 frame is 50x100, and the 40x30 box at (20, 5) stands 30x40 at (15, 20).
    assertBox(0.3, 0.2, 0.6, 0.4, next("onDetection"))
  }

  @Test
  fun detectionCorrectsForTheFillCenterCrop() {
    // Traced: doubled, the box is 80x60 at (40, 10); after the 50 px crop x is -10, giving -0.1,
    // 0.1, 0.8 and 0.6 of 100.
    mount(size = 100)
    // The frame is scaled by 2 to cover the 100x100 view, and 50 px are cropped on each side.
    assertBox(-0.1, 0.1, 0.8, 0.6, next("onDetection", count = 2))
  }

  @Test
  fun detectionOfAPlainSceneFindsNothing() {
    scene(boxes = emptyList())
    mount()
    assertEquals(mapOf("found" to false), next("onDetection"))
  }

  @Test
  fun detectionFpsOfOneOrBelowAnalysesAboutOneFrameASecond() {
    for (fps in listOf(1.0, 0.0)) {
      events.clear()
      mount("detectionFps" to fps)
      next("onDetection")
      Thread.sleep(1500)
      // At about one analysis a second, one more event follows the first within the 1.5 s sleep
      // and a third would come near 2 s, so exactly 2 are counted.
      assertEquals("fps $fps", 2, received("onDetection").size)
    }
  }

  @Test
  fun torchIsReappliedOnEveryBinding() {
    val view = mount("torch" to true)
    assertTrue(provider.camera!!.cameraControl.torchOn)
    definition.setProp(view, "active", false)
    assertNull(provider.camera)
    definition.setProp(view, "active", true)
    // Each binding opens a new camera with its torch off, so this shows the view enabled it again.
    assertTrue(provider.camera!!.cameraControl.torchOn)
  }

  @Test
  fun activeFalseBeforeReadyIsAppliedOnceReadyAndTrueBindsAgain() {
    val view = mount("active" to false)
    assertEquals(1, received("onReady").size)
    assertNull(provider.camera)
    Thread.sleep(300)
    // Ready but unbound, the picture fails as a capture error, not as E_CAMERA_NOT_READY.
    assertEquals("E_CAPTURE_FAILED", takePicture(view).code)
    assertTrue(received("onDetection").isEmpty())
    definition.setProp(view, "active", true)
    next("onDetection")
  }

  @Test
  fun takePictureResolvesAJpegOfTheFrame() {
    val uri = (takePicture(mount()).value as Map<*, *>)["uri"] as String
    assertTrue(uri, Regex("file://.*/shot-.*\\.jpg").matches(uri))
    val file = File(uri.removePrefix("file://"))
    assertEquals(listOf<Byte>(-1, -40), file.readBytes().take(2))
    assertEquals(100 to 50, ImageIO.read(file).let { it.width to it.height })
  }

  @Test
  fun takePictureBeforeTheCameraIsReadyRejects() {
    val activity = host()
    // Unlike mount, the main looper is not idled after creation, so nothing posted to it has run
    // and the view is not ready yet.
    val view = definition.createView(activity, AppContext(activity) { _, _, _ -> })
    assertEquals("E_CAMERA_NOT_READY", takePicture(view).code)
  }
}
