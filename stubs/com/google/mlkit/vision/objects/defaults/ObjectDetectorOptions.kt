// Stand-in for ML Kit (com.google.mlkit.vision.objects.defaults), which Maven Central does not serve.
package com.google.mlkit.vision.objects.defaults

/** The stand-in detector finds objects in each frame alone, so the mode changes nothing. */
class ObjectDetectorOptions private constructor() {
  /**
   * ML Kit's builder also has enableMultipleObjects and enableClassification, which this one
   * lacks.
   */
  class Builder {
    fun setDetectorMode(mode: Int) = this
    fun build() = ObjectDetectorOptions()
  }

  companion object {
    const val STREAM_MODE = 1
  }
}
