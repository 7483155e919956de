// Stand-in for Expo's module runtime (expo.modules.kotlin.viewevent), which runs only inside a React Native app.
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

/** `val onX by EventDispatcher()`: onX(body) sends the body to JavaScript as the event named onX. */
class EventDispatcher {
  operator fun getValue(view: ExpoView, property: KProperty<*>) = ViewEventCallback(view, property.name)
}

class ViewEventCallback(private val view: ExpoView, private val name: String) {
  operator fun invoke(body: Map<String, Any?>) {
    val appContext = view.appContext
    if (name in appContext.viewEvents[view.javaClass].orEmpty()) appContext.sendToJs(view, name, body)
  }
}
