package pl.torvitec.colorharmony.migration

import android.content.Context
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build

/**
 * An SQLiteOpenHelper that opens its database without the localized collators, so a database
 * file without the android_metadata locale table opens as it is.
 */
abstract class SQLiteOpenHelperWithNoLocale(
    context: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int,
    errorHandler: DatabaseErrorHandler? = null
) : SQLiteOpenHelper(context, name, factory, version, errorHandler) {

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setOpenParams(
                SQLiteDatabase.OpenParams.Builder()
                    .addOpenFlags(SQLiteDatabase.NO_LOCALIZED_COLLATORS)
                    .build()
            )
        }
    }
}
