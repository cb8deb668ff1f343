/*
 * Resolves an object from the TorvitecApplication instance context on the first read of a
 * delegated property, and keeps it in the delegate for later reads. The owner may be an Activity,
 * a Fragment or an AndroidContextAware. With an explicit name, the object stored under that name
 * must match the property type. Without one, the property name is tried first, then the property
 * type. There is no setValue, so the delegate serves read-only properties.
 */
package pl.torvitec.core.kotlin.context

import android.app.Activity

import androidx.fragment.app.Fragment

import kotlin.reflect.KClass
import kotlin.reflect.KProperty

import pl.torvitec.core.app.TorvitecApplication
import pl.torvitec.core.context.AndroidContextAware
import pl.torvitec.core.context.exceptions.InstanceNotFoundException

/**
 * @property name if null the context will be searched for instance in order:
 * - first search instance by property name
 * - then by property type
 */
class InstanceDelegate<T : Any>(val name: String? = null) {

    /**
     * Null until the first successful read; after that, reads return it without reaching the
     * application again.
     */
    private var value: T? = null

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any, property: KProperty<*>): T {
        if (value == null) {
            val application = when (thisRef) {
                is Activity -> thisRef.application
                is Fragment -> thisRef.activity?.application
                is AndroidContextAware -> thisRef.context.applicationContext
                else -> throw IllegalStateException("The InstanceDelegate can be only used within Activity or Fragment")
            }
            checkNotNull(application) { "The activity was not attached to the Window yet. Do not call delegated properties before onCreate." }

            if (application !is TorvitecApplication) {
                throw IllegalStateException("The app must use TorvitecApplication or extend it")
            }

            val klass = (property.returnType.classifier as? KClass<*>)?.java
                    ?: throw IllegalStateException("Cannot determine property type")

            val instance = if (name != null) {
                val instance = application.getInstance<Any>(name) as Any
                // A name that resolves to an instance of the wrong type fails here with
                // IllegalArgumentException, and no type lookup follows.
                require(klass.isAssignableFrom(instance::class.java)) {
                    "The instance found for $name is not type of ${klass.simpleName}"
                }
                instance
            } else {
                // For example, repo: UserRepository first looks up "repo". If that name is
                // missing, or holds something that is not a UserRepository, the lookup falls back
                // to the UserRepository class.
                try {
                    val instance = application.getInstance<Any>(property.name) as Any
                    if (!klass.isAssignableFrom(instance::class.java)) {
                        application.getInstance(klass)
                    } else {
                        instance
                    }
                } catch (e: InstanceNotFoundException) {
                    // Only a missing name leads to this type lookup; a failure in the type lookup
                    // itself propagates to the caller.
                    application.getInstance(klass)
                }
            }
            value = instance as T
        }
        return value!!
    }
}
