// Stand-in for Expo's module runtime (expo.modules.kotlin.views.decorators), which runs only inside a React Native app.
package expo.modules.kotlin.views.decorators

import android.view.View
import expo.modules.kotlin.views.ViewDefinitionBuilder

/** Adds the style prop backgroundColor: a colour int, as JavaScript's processColor gives it. */
fun <V : View> ViewDefinitionBuilder<V>.UseCSSProps() =
  Prop("backgroundColor") { view: V, color: Number -> view.setBackgroundColor(color.toInt()) }
