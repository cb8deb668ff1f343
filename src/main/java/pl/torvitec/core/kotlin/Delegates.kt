package pl.torvitec.core.kotlin

import pl.torvitec.core.kotlin.configuration.ConfigurationDelegate
import pl.torvitec.core.kotlin.context.InstanceDelegate

/**
 * Object with generic delegates usable in whole lib
 */
object Delegates {

    /**
     * Creates property delegate that searches for value in the application configuration.
     * Delegate supports only primitives (or boxed primitives) and string types.
     *
     * @receiver [android.app.Activity] or [androidx.fragment.app.Fragment]
     * @param name name that is need to be used to find property. If passed name is null.
     * The actual property name will be used
     */
    fun <T : Any> configuration(name: String? = null) = ConfigurationDelegate<T>(name)

    /**
     * Creates property delegate searching for instance in the application context
     *
     * @param name name that is need to be used to find property. If name is null.
     * The context search first by property name,
     * then if instance by name not found, by class type.
     */
    fun <T : Any> instances(name: String? = null) = InstanceDelegate<T>(name)
}
