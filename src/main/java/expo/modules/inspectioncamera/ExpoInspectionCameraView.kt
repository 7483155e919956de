/*
 * Shows the back camera preview, runs ML Kit object detection on throttled frames, and sends the
 * largest detected box to JS in coordinates normalized to the view. start() waits for the camera
 * provider asynchronously, then bind() attaches preview, still capture and analysis to the current
 * activity's lifecycle. torchOn and wantsActive hold the requested state so every rebind applies
 * it again. analyze() and the takePicture callbacks share one single-thread executor. Detaching
 * unbinds the camera and shuts down the executor and the detector, and a later attach creates new
 * ones and starts again.
 */
package expo.modules.inspectioncamera

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.view.Surface
import android.view.ViewGroup
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.objects.ObjectDetection
import com.google.mlkit.vision.objects.defaults.ObjectDetectorOptions
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.viewevent.EventDispatcher
import expo.modules.kotlin.views.ExpoView
import java.io.File
import java.util.concurrent.Executors

/**
 * CameraX + ML Kit Object Detection внутри View:
 *  - пропускаем кадры согласно detectionFps;
 *  - по самому крупному объекту шлём нормализованный bbox в JS;
 *  - takePicture даёт Promise с file://… URI снимка;
 *  - active/torch переключаются на лету.
 */
class ExpoInspectionCameraView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
  /**
   * onDetection carries either found=false or found=true with x, y, width, height and a confidence
   * that is always 1.0.
   */
  private val onDetection by EventDispatcher()
  private val onReady by EventDispatcher()
  private val onError by EventDispatcher()

  private val previewView = PreviewView(context).apply {
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    scaleType = PreviewView.ScaleType.FILL_CENTER
  }
  /**
   * It is a var because onAttachedToWindow replaces it after a detach has shut it down.
   */
  private var analysisExecutor = Executors.newSingleThreadExecutor()
  private var detector = newDetector()

  private fun newDetector() =
    ObjectDetection.getClient(
      ObjectDetectorOptions.Builder()
        .setDetectorMode(ObjectDetectorOptions.STREAM_MODE)
        .build(),
    )

  private var provider: ProcessCameraProvider? = null
  private var camera: Camera? = null
  private var imageCapture: ImageCapture? = null
  /**
   * Time in milliseconds of the last frame accepted for detection, read and written only on the
   * analysis thread.
   */
  private var lastAnalysis = 0L
  private var torchOn = false
  private var wantsActive = true
  /**
   * analyze() treats values below 1 as 1, so at least one frame per second is analyzed.
   */
  var detectionFps: Double = 6.0

  init {
    addView(previewView)
    start()
  }

  private fun start() {
    // Without an activity that is a LifecycleOwner, nothing is bound and only onError fires.
    val owner = appContext.currentActivity as? LifecycleOwner
    if (owner == null) {
      onError(mapOf("message" to "Нет экрана для камеры"))
      return
    }
    val future = ProcessCameraProvider.getInstance(context)
    // The listener runs on the main executor, so bind() and onReady run on the main thread.
    future.addListener(
      {
        try {
          provider = future.get()
          bind(provider!!, owner)
          onReady(emptyMap())
        } catch (error: Exception) {
          onError(mapOf("message" to (error.message ?: "Камера недоступна")))
        }
      },
      ContextCompat.getMainExecutor(context),
    )
  }

  private fun bind(cameraProvider: ProcessCameraProvider, owner: LifecycleOwner) {
    // The rotation is read once per bind; before the view is attached, display is null and
    // ROTATION_0 is used.
    val rotation = previewView.display?.rotation ?: Surface.ROTATION_0

    val preview = Preview.Builder().setTargetRotation(rotation).build().also {
      it.setSurfaceProvider(previewView.surfaceProvider)
    }
    val capture = ImageCapture.Builder()
      .setTargetRotation(rotation)
      .setJpegQuality(80)
      .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
      .build()
    imageCapture = capture

    val analysis = ImageAnalysis.Builder()
      .setTargetRotation(rotation)
      .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
      .build()
      .apply { setAnalyzer(analysisExecutor, ::analyze) }

    // bind() is called again from setActive and onAttachedToWindow, so use cases from an earlier
    // bind are released before the new ones attach.
    cameraProvider.unbindAll()
    camera = cameraProvider.bindToLifecycle(
      owner,
      CameraSelector.DEFAULT_BACK_CAMERA,
      preview,
      capture,
      analysis,
    )
    // A freshly bound camera starts with the torch off, so the stored state is applied again.
    camera?.cameraControl?.enableTorch(torchOn)
    // When inactive, the camera is bound and then released at once, so imageCapture is set but no
    // frames flow.
    if (!wantsActive) cameraProvider.unbindAll()
  }

  private fun analyze(proxy: ImageProxy) {
    // For example, 6 fps gives 1000/6 = 166 ms between analyzed frames, and 0.5 fps is raised to 1
    // fps, giving 1000 ms.
    val interval = (1000.0 / detectionFps.coerceAtLeast(1.0)).toLong()
    val now = System.currentTimeMillis()
    if (now - lastAnalysis < interval) {
      // With KEEP_ONLY_LATEST, CameraX sends no new frame until the current one is closed, so
      // skipped frames must be closed here.
      proxy.close()
      return
    }
    lastAnalysis = now

    val media = proxy.image
    if (media == null) {
      proxy.close()
      return
    }
    val rotation = proxy.imageInfo.rotationDegrees
    val input = InputImage.fromMediaImage(media, rotation)
    // These are the sizes of the unrotated buffer, captured before the asynchronous call.
    val width = proxy.width
    val height = proxy.height

    // The proxy stays open while the detector reads the image, and the completion listener closes
    // it after success or failure.
    detector.process(input)
      .addOnSuccessListener { objects ->
        val largest = objects.maxByOrNull { it.boundingBox.width() * it.boundingBox.height() }
        if (largest == null) {
          // An empty result sends found=false, the same as a failed detection.
          onDetection(mapOf("found" to false))
        } else {
          onDetection(toViewRect(largest.boundingBox, width, height, rotation))
        }
      }
      .addOnFailureListener { onDetection(mapOf("found" to false)) }
      .addOnCompleteListener { proxy.close() }
  }

  /** Переводим bbox из координат изображения в нормализованные координаты View (0–1). */
  private fun toViewRect(rect: Rect, width: Int, height: Int, rotation: Int): Map<String, Any> {
    // ML Kit отдаёт bbox уже в координатах кадра, повёрнутого на rotationDegrees; при 90/270 оси меняются
    // местами.
    val imageWidth = if (rotation == 90 || rotation == 270) height.toFloat() else width.toFloat()
    // For example, a 640x480 buffer rotated 90 degrees gives imageWidth 480 and imageHeight 640.
    val imageHeight = if (rotation == 90 || rotation == 270) width.toFloat() else height.toFloat()
    val quad = floatArrayOf(
      rect.left / imageWidth, rect.top / imageHeight, rect.width() / imageWidth, rect.height() / imageHeight,
    )

    // FILL_CENTER: изображение кадрируется под размер View, нужна поправка.
    val viewWidth = previewView.width.toFloat()
    val viewHeight = previewView.height.toFloat()
    // Before layout, the view size is 0, so the box is returned relative to the frame without crop
    // correction.
    if (viewWidth <= 0f || viewHeight <= 0f) {
      return mapOf(
        "found" to true,
        "x" to quad[0].toDouble(), "y" to quad[1].toDouble(),
        "width" to quad[2].toDouble(), "height" to quad[3].toDouble(),
        "confidence" to 1.0,
      )
    }

    // For example, a 1080x1920 view and a 480x640 image give scale max(2.25, 3.0) = 3.0 and
    // cropOffsetX (1080-1440)/2 = -180, so a box at x = 0.5 maps to (720-180)/1080 = 0.5. Boxes in
    // the cropped margin map outside 0–1.
    val scale = maxOf(viewWidth / imageWidth, viewHeight / imageHeight)
    val cropOffsetX = (viewWidth - imageWidth * scale) / 2f
    val cropOffsetY = (viewHeight - imageHeight * scale) / 2f
    return mapOf(
      "found" to true,
      "x" to ((quad[0] * imageWidth * scale + cropOffsetX) / viewWidth).toDouble(),
      "y" to ((quad[1] * imageHeight * scale + cropOffsetY) / viewHeight).toDouble(),
      "width" to (quad[2] * imageWidth * scale / viewWidth).toDouble(),
      "height" to (quad[3] * imageHeight * scale / viewHeight).toDouble(),
      "confidence" to 1.0,
    )
  }

  /**
   * Before the first bind, camera is null and the value is only stored for bind().
   */
  fun setTorch(on: Boolean) {
    torchOn = on
    camera?.cameraControl?.enableTorch(on)
  }

  fun setActive(active: Boolean) {
    wantsActive = active
    // Before the provider is ready, only the flag is recorded, and start()'s bind() honours it.
    val provider = provider ?: return
    val owner = appContext.currentActivity as? LifecycleOwner ?: return
    if (active) bind(provider, owner) else provider.unbindAll()
  }

  fun takePicture(quality: Double, promise: Promise) {
    val capture = imageCapture
    if (capture == null) {
      promise.reject("E_CAMERA_NOT_READY", "Камера ещё не готова", null)
      return
    }
    // Each shot gets a new file in the app cache directory.
    val file = File.createTempFile("shot-", ".jpg", context.cacheDir)
    val options = ImageCapture.OutputFileOptions.Builder(file).build()
    // The save callbacks run on the analysis executor thread, not the main thread.
    capture.takePicture(
      options,
      analysisExecutor,
      object : ImageCapture.OnImageSavedCallback {
        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
          promise.resolve(mapOf("uri" to Uri.fromFile(file).toString()))
        }

        override fun onError(exception: ImageCaptureException) {
          promise.reject("E_CAPTURE_FAILED", exception.message ?: "Не удалось снять кадр", exception)
        }
      },
    )
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Attached again after a detach: the executor and the detector were shut down, so new ones are made
    // and the camera is bound again.
    if (!analysisExecutor.isShutdown) return
    analysisExecutor = Executors.newSingleThreadExecutor()
    detector = newDetector()
    start()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // The camera is unbound first so no more frames are queued to the executor that is being shut
    // down.
    provider?.unbindAll()
    analysisExecutor.shutdown()
    detector.close()
  }
}
