// Stand-in for ML Kit (com.google.mlkit.vision.common), which Maven Central does not serve.
package com.google.mlkit.vision.common

import android.media.Image

/** A frame to detect in, and the degrees clockwise that turn it upright, where the detector boxes its objects. */
class InputImage private constructor(val mediaImage: Image, val rotationDegrees: Int) {
  companion object {
    /**
     * Any rotation passes here; ML Kit rejects all but 0, 90, 180 and 270.
     */
    fun fromMediaImage(image: Image, rotationDegrees: Int) = InputImage(image, rotationDegrees)
  }
}
