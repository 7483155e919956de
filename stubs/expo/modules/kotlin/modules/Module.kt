// Stand-in for Expo's module runtime (expo.modules.kotlin.modules), which runs only inside a React Native app:
// a module and the definition that the host reads from it.
package expo.modules.kotlin.modules

import expo.modules.kotlin.views.ViewDefinitionBuilder
import kotlin.reflect.KClass

abstract class Module {
  abstract fun definition(): ModuleDefinitionBuilder
}

/**
 * Expo's version builds and returns ModuleDefinitionData; this returns the builder itself, so the
 * host reads its view directly.
 */
fun ModuleDefinition(body: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(body)

/** What a module declares: its name, as JavaScript requires it, and its view. */
class ModuleDefinitionBuilder {
  var name = ""
    private set
  lateinit var view: ViewDefinitionBuilder<*>
    private set

  fun Name(name: String) {
    this.name = name
  }

  fun <V : android.view.View> View(viewClass: KClass<V>, body: ViewDefinitionBuilder<V>.() -> Unit) {
    view = ViewDefinitionBuilder(viewClass).apply(body)
  }
}
