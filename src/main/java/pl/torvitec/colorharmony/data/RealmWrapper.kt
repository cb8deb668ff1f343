package pl.torvitec.colorharmony.data

import android.content.Context

import io.realm.Realm
import io.realm.RealmConfiguration

class RealmWrapper(val context: Context) {

    private var realm: Realm? = null

    private var forceClosed = false

    fun get(): Realm {
        if (isClosed()) {
            // This throws until a default configuration exists, so the catch sets up Realm only on
            // first use. The probing instance is closed again, or it would stay open.
            try {
                Realm.getDefaultInstance().close()
            } catch (ex: Exception) {
                Realm.init(context)
                Realm.setDefaultConfiguration(RealmConfiguration.Builder()
                    .name("color-harmony-realm")
                    .schemaVersion(1L)
                    .migration(realmMigration0To1)
                    .allowQueriesOnUiThread(true)
                    .allowWritesOnUiThread(true)
                    .compactOnLaunch()
                    .build())
            }

            realm = Realm.getDefaultInstance()
        }
        forceClosed = false

        return realm!!
    }

    fun close() {
        realm?.close()
        // Makes isClosed() true even if the instance stays open, so the next get() fetches a new
        // instance.
        forceClosed = true
    }

    fun isClosed() : Boolean {
        return realm == null || realm!!.isClosed || forceClosed
    }

}
