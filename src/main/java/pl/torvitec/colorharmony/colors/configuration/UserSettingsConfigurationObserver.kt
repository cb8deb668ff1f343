/*
 * Turns a change of the external_storage setting into the mediaStorageType string stored in the
 * default shared preferences: true stores "EXTERNAL" and false stores "INTERNAL".
 */
package pl.torvitec.colorharmony.colors.configuration

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import java.io.Serializable
import pl.torvitec.core.configuration.ConfigurationObserver
import pl.torvitec.media.enumerations.MediaStorageType

class UserSettingsConfigurationObserver(context: Context): ConfigurationObserver {

    companion object {
        const val EXTERNAL_STORAGE = "external_storage"
    }

    private val sharedPreferences: SharedPreferences

    init {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    override fun propertyChanged(key: String, value: Serializable?) {
        when(key){
            EXTERNAL_STORAGE -> {
                // Values that are not Boolean, null included, and any other key leave preferences
                // unchanged; apply() writes asynchronously.
                if(value is Boolean){
                    val storageType = if (value) MediaStorageType.EXTERNAL else MediaStorageType.INTERNAL

                    sharedPreferences.edit().putString("mediaStorageType", storageType.name).apply()
                }
            }
        }
    }
}
