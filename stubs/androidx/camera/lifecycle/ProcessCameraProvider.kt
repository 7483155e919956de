// Stand-in for CameraX (androidx.camera.lifecycle): the process's camera provider, over the back camera
// of androidx.camera.core's stand-in.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/**
 * Here bindToLifecycle ignores owner and selector; CameraX opens and closes the camera with the
 * owner's lifecycle.
 */
class ProcessCameraProvider private constructor() {
  /** The open back camera, while use cases are bound to it. */
  @Volatile
  var camera: Camera? = null
    private set

  /** Opens the back camera anew with the use cases bound to it; throws when it can't be opened. */
  fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase) =
    Camera(useCases.toList()).also { camera = it }

  fun unbindAll() {
    camera?.close()
    camera = null
  }

  companion object {
    private val instance = ProcessCameraProvider()

    fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(instance)
  }
}
