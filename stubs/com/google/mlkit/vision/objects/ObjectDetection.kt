// Stand-in for ML Kit object detection (com.google.mlkit.vision.objects), which Maven Central does not serve
// and whose models can't run on this JVM.
package com.google.mlkit.vision.objects

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.objects.defaults.ObjectDetectorOptions
import kotlin.math.abs

object ObjectDetection {
  fun getClient(options: ObjectDetectorOptions) = ObjectDetector()
}

/**
 * Only boundingBox here; ML Kit's DetectedObject also carries a trackingId and labels.
 */
class DetectedObject internal constructor(val boundingBox: Rect)

/**
 * Finds the objects in a frame's luma: the background is the most common luma value, and each 4-connected
 * region of pixels that differ from it by more than 32 is one object, boxed in the upright frame's pixels.
 */
class ObjectDetector internal constructor() {
  /**
   * ML Kit's ObjectDetector has no isClosed property.
   */
  @Volatile
  var isClosed = false
    private set

  fun process(input: InputImage): Task<List<DetectedObject>> {
    if (isClosed) return Task.forException(IllegalStateException("The object detector is closed"))
    val frame = input.mediaImage
    val plane = frame.planes[0]
    val buffer = plane.buffer
    val width = frame.width
    val height = frame.height
    val luma = IntArray(width * height) {
      buffer.get(it / width * plane.rowStride + it % width * plane.pixelStride).toInt() and 255
    }
    val histogram = IntArray(256).also { counts -> luma.forEach { counts[it]++ } }
    val background = histogram.indices.maxBy { histogram[it] }
    val done = BooleanArray(luma.size) { abs(luma[it] - background) <= 32 }
    val objects = mutableListOf<DetectedObject>()
    val pending = ArrayDeque<Int>()
    fun visit(pixel: Int) {
      if (done[pixel]) return
      done[pixel] = true
      pending.addLast(pixel)
    }
    for (start in luma.indices) {
      if (done[start]) continue
      val box = Rect(start % width, start / width, start % width + 1, start / width + 1)
      visit(start)
      while (pending.isNotEmpty()) {
        val pixel = pending.removeLast()
        val x = pixel % width
        val y = pixel / width
        box.union(x, y, x + 1, y + 1)
        if (x > 0) visit(pixel - 1)
        if (x < width - 1) visit(pixel + 1)
        if (y > 0) visit(pixel - width)
        if (pixel + width < luma.size) visit(pixel + width)
      }
      objects += DetectedObject(when (input.rotationDegrees) {
        90 -> Rect(height - box.bottom, box.left, height - box.top, box.right)
        180 -> Rect(width - box.right, height - box.bottom, width - box.left, height - box.top)
        270 -> Rect(box.top, width - box.right, box.bottom, width - box.left)
        else -> box
      })
    }
    // All regions are returned; ML Kit's detector, unless enableMultipleObjects is set, gives at
    // most the most prominent object.
    return Task.forResult(objects)
  }

  fun close() {
    isClosed = true
  }
}
