// Stand-in for ML Kit (com.google.mlkit.vision.common), which Maven Central does not serve.
package com.google.mlkit.vision.common

import android.media.Image

/** A frame to detect in; the detector's boxes stay in the frame's own, unrotated coordinates. */
class InputImage private constructor(val mediaImage: Image) {
  companion object {
    fun fromMediaImage(image: Image, rotationDegrees: Int) = InputImage(image)
  }
}
