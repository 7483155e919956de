// Stand-in for Expo's module runtime (expo.modules.kotlin), which runs only inside a React Native app:
// the context a view gets from its host, and the promise an async function settles.
package expo.modules.kotlin

import android.app.Activity
import android.view.View
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** [sendToJs] stands for JavaScript: it receives each event's view, name and body. */
class AppContext(val currentActivity: Activity?, val sendToJs: (view: View, name: String, body: Map<String, Any?>) -> Unit) {
  /** The event names each view class declares in Events(...); the host fills it before it creates a view. */
  internal val viewEvents = mutableMapOf<Class<*>, Set<String>>()
}

/** Settles once: the first resolve or reject wins, and the host reads how after [await]. */
class Promise {
  /**
   * Expo's Promise has no await, value, code or message; here they let the host read how it
   * settled.
   */
  private val settled = CountDownLatch(1)
  var value: Any? = null
    private set
  var code: String? = null
    private set
  var message: String? = null
    private set

  fun resolve(value: Any?) = settle { this.value = value }

  fun reject(code: String, message: String?, cause: Throwable?) = settle {
    this.code = code
    this.message = message
  }

  fun await(seconds: Long) = settled.await(seconds, TimeUnit.SECONDS)

  @Synchronized
  private fun settle(record: () -> Unit) {
    if (settled.count == 0L) return
    record()
    settled.countDown()
  }
}
