/*
 * Backs a delegated property of an Activity or Fragment with a value in the TorvitecApplication
 * configuration, and resolves it again on every read and write. Both getValue and setValue take
 * the same steps in the same order. They reach the Application through the owner, require it to be
 * a TorvitecApplication, and take the key from the constructor name or else the property name.
 * They then dispatch on the property's declared class to the matching typed getter or setProperty
 * overload. Nothing is cached in the delegate.
 */
package pl.torvitec.core.kotlin.configuration

import android.app.Activity

import androidx.fragment.app.Fragment

import kotlin.reflect.KClass
import kotlin.reflect.KProperty

import pl.torvitec.core.app.TorvitecApplication

/**
 * Reads and writes a configuration property of the [TorvitecApplication].
 * If [name] is null, the delegated property's name is used as the key.
 */
class ConfigurationDelegate<T>(val name: String? = null) {

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any, property: KProperty<*>): T {
        // A Fragment that is not attached has a null activity, so application can be null here;
        // the next check turns that into an IllegalStateException.
        val application = when (thisRef) {
            is Activity -> thisRef.application
            is Fragment -> thisRef.activity?.application
            else ->
                throw IllegalStateException("The ConfigurationDelegate can be only used within Activity or Fragment")
        }
        checkNotNull(application) { "The activity was not attached to the Window yet. Do not call delegated properties before onCreate." }

        if (application !is TorvitecApplication) {
            throw IllegalStateException("The app must use TorvitecApplication or extend it")
        }

        // The classifier is the declared class, even for a nullable property, so an Int or Int?
        // property yields the primitive int class, which is what Int::class.java also returns
        // below.
        val klass = (property.returnType.classifier as? KClass<*>)?.java
                ?: throw IllegalStateException("Cannot determine property type")

        // For example, a property named apiUrl declared with configuration() reads key "apiUrl",
        // while configuration("api_url") reads key "api_url".
        val name = this.name ?: property.name

        // Only exact class matches are accepted; any other declared type, such as a List or a
        // custom class, reaches the else branch and throws.
        return when {
            // The unchecked cast holds because the getter chosen returns the same class that the
            // property declares.
            klass == Boolean::class.java -> application.configuration?.getBoolean(name) as T
            klass == Short::class.java -> application.configuration?.getShort(name) as T
            klass == Int::class.java -> application.configuration?.getInteger(name) as T
            klass == Long::class.java -> application.configuration?.getLong(name) as T
            klass == Float::class.java -> application.configuration?.getFloat(name) as T
            klass == Double::class.java -> application.configuration?.getDouble(name) as T
            klass == Char::class.java -> application.configuration?.getCharacter(name) as T
            klass == String::class.java -> application.configuration?.getString(name) as T
            else -> throw IllegalStateException("Unsupported property type")
        }
    }

    /**
     * Keep these resolution steps identical to getValue, so that a property reads and writes the
     * same key of the same type.
     */
    operator fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        val application = when (thisRef) {
            is Activity -> thisRef.application
            is Fragment -> thisRef.activity?.application
            else ->
                throw IllegalStateException("The ConfigurationDelegate can be only used within Activity or Fragment")
        }
        checkNotNull(application) { "The activity was not attached to the Window yet. Do not call delegated properties before onCreate." }

        if (application !is TorvitecApplication) {
            throw IllegalStateException("The app must use TorvitecApplication or extend it")
        }

        val klass = (property.returnType.classifier as? KClass<*>)?.java
                ?: throw IllegalStateException("Cannot determine property type")

        val name = this.name ?: property.name

        when {
            // The cast selects the typed setProperty overload; a null value from a nullable
            // property fails the cast with an exception before the configuration is touched.
            klass == Boolean::class.java -> application.configuration?.setProperty(name, value as Boolean)
            klass == Short::class.java -> application.configuration?.setProperty(name, value as Short)
            klass == Int::class.java -> application.configuration?.setProperty(name, value as Int)
            klass == Long::class.java -> application.configuration?.setProperty(name, value as Long)
            klass == Float::class.java -> application.configuration?.setProperty(name, value as Float)
            klass == Double::class.java -> application.configuration?.setProperty(name, value as Double)
            klass == Char::class.java -> application.configuration?.setProperty(name, value as Char)
            klass == String::class.java -> application.configuration?.setProperty(name, value as String)
            else -> throw IllegalStateException("Unsupported property type")
        }
    }
}
