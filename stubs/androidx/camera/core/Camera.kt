// Stand-in for CameraX (androidx.camera.core) and the back camera it drives; neither is here. The camera films
// one still scene, the image file (PNG or JPEG) named by the system property camera.scene, from a sensor mounted
// at camera.rotation degrees (0, 90, 180 or 270; default 0), so target rotations and capture modes change
// nothing. Drawing the preview is a renderer's work and is not rebuilt.
package androidx.camera.core

import android.graphics.ImageFormat
import android.media.Image
import java.awt.image.BufferedImage
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageWriteParam

abstract class UseCase {
  /** The camera this use case is bound to, or null. */
  @Volatile
  internal var camera: Camera? = null
}

class CameraSelector {
  companion object {
    val DEFAULT_BACK_CAMERA = CameraSelector()
  }
}

/** The back camera as one binding opened it, torch off; it prints what the device does. */
class Camera internal constructor(private val useCases: List<UseCase>) {
  private val scene = run {
    val path = System.getProperty("camera.scene") ?: error("The back camera can't open: camera.scene is not set")
    val image = runCatching { ImageIO.read(File(path)) }.getOrNull()
      ?: error("The back camera can't open: no image in $path")
    // Drawn without alpha, since ImageIO writes no JPEG of an image with alpha.
    BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB).apply { createGraphics().drawImage(image, 0, 0, null) }
  }
  private val luma = ByteArray(scene.width * scene.height) {
    val rgb = scene.getRGB(it % scene.width, it / scene.width)
    ((299 * (rgb shr 16 and 255) + 587 * (rgb shr 8 and 255) + 114 * (rgb and 255)) / 1000).toByte()
  }
  private val rotation = Integer.getInteger("camera.rotation", 0)
  private val frameClock = Executors.newSingleThreadScheduledExecutor { Thread(it, "camera").apply { isDaemon = true } }

  @Volatile
  private var open = true
  private var frameOut = false
  val cameraControl = CameraControl()

  init {
    useCases.forEach { it.camera = this }
    println("camera: opened")
    frameClock.scheduleAtFixedRate(::deliverFrame, 33, 33, TimeUnit.MILLISECONDS)
  }

  /** About 30 times a second, a frame for the analyzer, unless the last is still open (KEEP_ONLY_LATEST). */
  @Synchronized
  private fun deliverFrame() {
    val (executor, analyzer) = useCases.firstNotNullOfOrNull { (it as? ImageAnalysis)?.analyzer } ?: return
    if (!open || frameOut) return
    frameOut = true
    val proxy = ImageProxy(LumaImage(scene.width, scene.height, luma), ImageInfo(rotation), this)
    executor.execute { analyzer.analyze(proxy) }
  }

  @Synchronized
  internal fun frameClosed() {
    frameOut = false
  }

  @Synchronized
  internal fun close() {
    open = false
    frameClock.shutdown()
    useCases.forEach { it.camera = null }
    println("camera: closed")
  }

  internal fun writeJpeg(file: File, quality: Int) {
    val writer = ImageIO.getImageWritersByFormatName("jpeg").next()
    val param = writer.defaultWriteParam.apply {
      compressionMode = ImageWriteParam.MODE_EXPLICIT
      compressionQuality = quality / 100f
    }
    ImageIO.createImageOutputStream(file).use {
      writer.output = it
      writer.write(null, IIOImage(scene, null, null), param)
    }
    writer.dispose()
  }

  inner class CameraControl {
    /**
     * CameraX's CameraControl has no torch state; CameraX reports it through CameraInfo's torch
     * state instead.
     */
    var torchOn = false
      private set

    /**
     * Returns nothing and ignores calls on a closed camera, while CameraX's enableTorch returns a
     * ListenableFuture that fails when the camera is closed.
     */
    fun enableTorch(on: Boolean) {
      if (!open || on == torchOn) return
      torchOn = on
      println("camera: torch " + if (on) "on" else "off")
    }
  }
}

/** A YUV_420_888 frame whose plane 0 is the scene's luma. */
private class LumaImage(private val width: Int, private val height: Int, private val luma: ByteArray) : Image() {
  private val timestamp = System.nanoTime()

  override fun getFormat() = ImageFormat.YUV_420_888
  override fun getWidth() = width
  override fun getHeight() = height
  override fun getTimestamp() = timestamp
  override fun getTransform() = 0
  override fun getScalingMode() = 0
  override fun close() {}

  /**
   * Only the luma plane here, while a real YUV_420_888 image has three planes, Y, U and V.
   */
  override fun getPlanes() = arrayOf<Plane>(object : Plane() {
    override fun getRowStride() = width
    override fun getPixelStride() = 1
    override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luma).asReadOnlyBuffer()
  })
}

class ImageInfo internal constructor(val rotationDegrees: Int)

/** One frame: the camera delivers the next only once this one is closed. */
class ImageProxy internal constructor(val image: Image?, val imageInfo: ImageInfo, private val camera: Camera) {
  val width = image!!.width
  val height = image!!.height

  fun close() = camera.frameClosed()
}

class Preview private constructor() : UseCase() {
  interface SurfaceProvider

  private var surfaceProvider: SurfaceProvider? = null

  fun setSurfaceProvider(provider: SurfaceProvider?) {
    surfaceProvider = provider
  }

  class Builder {
    fun setTargetRotation(rotation: Int) = this
    fun build() = Preview()
  }
}

class ImageAnalysis private constructor() : UseCase() {
  fun interface Analyzer {
    fun analyze(image: ImageProxy)
  }

  @Volatile
  internal var analyzer: Pair<Executor, Analyzer>? = null
    private set

  fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
    this.analyzer = executor to analyzer
  }

  class Builder {
    fun setTargetRotation(rotation: Int) = this
    fun setBackpressureStrategy(strategy: Int) = this
    fun build() = ImageAnalysis()
  }

  companion object {
    const val STRATEGY_KEEP_ONLY_LATEST = 0
  }
}

class ImageCapture private constructor(private val jpegQuality: Int) : UseCase() {
  class Builder {
    private var jpegQuality = 95

    fun setTargetRotation(rotation: Int) = this
    fun setJpegQuality(quality: Int) = apply { jpegQuality = quality }
    fun setCaptureMode(mode: Int) = this
    fun build() = ImageCapture(jpegQuality)
  }

  class OutputFileOptions private constructor(internal val file: File) {
    class Builder(private val file: File) {
      fun build() = OutputFileOptions(file)
    }
  }

  class OutputFileResults internal constructor()

  interface OnImageSavedCallback {
    fun onImageSaved(output: OutputFileResults)
    fun onError(exception: ImageCaptureException)
  }

  fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
    val camera = camera
    if (camera == null) {
      executor.execute { callback.onError(ImageCaptureException("ImageCapture is not bound to a camera")) }
      return
    }
    // The JPEG is written on the caller's thread before takePicture returns, while CameraX
    // captures in the background and returns at once.
    camera.writeJpeg(options.file, jpegQuality)
    executor.execute { callback.onImageSaved(OutputFileResults()) }
  }

  companion object {
    const val CAPTURE_MODE_MINIMIZE_LATENCY = 1
  }
}

/**
 * CameraX's ImageCaptureException also carries an error code, from getImageCaptureError; this one
 * has only a message.
 */
class ImageCaptureException(message: String) : Exception(message)
