// Stand-in for CameraX (androidx.camera.view): the preview's view. Drawing the preview is a renderer's work
// and is not rebuilt.
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView(context: Context) : FrameLayout(context) {
  /**
   * Only FILL_CENTER here; CameraX's ScaleType has six fill and fit types.
   */
  enum class ScaleType { FILL_CENTER }

  var scaleType = ScaleType.FILL_CENTER
  val surfaceProvider = object : Preview.SurfaceProvider {}
}
