/*
 * Registers a native camera view with Expo, routing JavaScript props and the async takePicture
 * call to the view and declaring the events it may emit.
 */
package expo.modules.inspectioncamera

import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.views.decorators.UseCSSProps

class ExpoInspectionCameraModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("ExpoInspectionCamera")

    View(ExpoInspectionCameraView::class) {
      UseCSSProps()

      // The view can only dispatch events whose names are listed here.
      Events("onDetection", "onReady", "onError")

      Prop("torch") { view: ExpoInspectionCameraView, torch: Boolean ->
        view.setTorch(torch)
      }

      Prop("active") { view: ExpoInspectionCameraView, active: Boolean ->
        view.setActive(active)
      }

      Prop("detectionFps") { view: ExpoInspectionCameraView, fps: Double ->
        view.detectionFps = fps
      }

      // The promise is handed to the view, which must settle it itself.
      AsyncFunction("takePicture") { view: ExpoInspectionCameraView, quality: Double, promise: Promise ->
        view.takePicture(quality, promise)
      }
    }
  }
}
