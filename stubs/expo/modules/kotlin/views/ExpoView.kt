// Stand-in for Expo's module runtime (expo.modules.kotlin.views), which runs only inside a React Native app:
// the base of native views, and a view's definition with the host's side of it.
package expo.modules.kotlin.views

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import kotlin.reflect.KClass

open class ExpoView(context: Context, val appContext: AppContext) : FrameLayout(context)

@Suppress("UNCHECKED_CAST")
class ViewDefinitionBuilder<V : View>(private val viewClass: KClass<V>) {
  private val events = mutableSetOf<String>()
  private val props = mutableMapOf<String, (V, Any?) -> Unit>()
  private val asyncFunctions = mutableMapOf<String, (V, Any?, Promise) -> Unit>()

  fun Events(vararg names: String) {
    events += names
  }

  fun <T> Prop(name: String, setter: (V, T) -> Unit) {
    // Values are cast, not converted, so a Double given to an Int setter fails there; Expo
    // converts each JavaScript value to the setter's type.
    props[name] = { view, value -> setter(view, value as T) }
  }

  fun <T> AsyncFunction(name: String, body: (V, T, Promise) -> Unit) {
    asyncFunctions[name] = { view, arg, promise -> body(view, arg as T, promise) }
  }

  /** The host mounts the view: only the events named in Events(...) reach JavaScript from it. */
  fun createView(context: Context, appContext: AppContext): V {
    appContext.viewEvents[viewClass.java] = events
    return viewClass.java.getConstructor(Context::class.java, AppContext::class.java).newInstance(context, appContext)
  }

  /** The host sets a prop with its JavaScript value: a Boolean or a Double (a number). */
  fun setProp(view: View, name: String, value: Any?) = props.getValue(name)(view as V, value)

  fun callAsyncFunction(name: String, view: View, arg: Any?, promise: Promise) =
    asyncFunctions.getValue(name)(view as V, arg, promise)
}
