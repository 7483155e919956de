// Stand-in for androidx.core's ContextCompat, which Maven Central does not serve.
package androidx.core.content

import android.content.Context
import android.os.Handler
import java.util.concurrent.Executor

object ContextCompat {
  /** Runs each task on the context's main looper. */
  fun getMainExecutor(context: Context) = Executor { Handler(context.mainLooper).post(it) }
}
