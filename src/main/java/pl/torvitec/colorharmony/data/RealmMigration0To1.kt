/*
 * Upgrades a Realm database from schema version 0 to 1 through the dynamic API. It adds mode and
 * imageId to colour objects and timestamps to collections and palettes. It also adds a new Image
 * type, linked from each palette's images list. The transforms fill in existing rows, and every
 * migrated object gets the same timestamp. The Image type is made embedded only at the end, after
 * the palette transform has attached each new Image to its palette.
 */
package pl.torvitec.colorharmony.data

import io.realm.DynamicRealm
import io.realm.DynamicRealmObject
import io.realm.RealmList
import io.realm.RealmMigration
import java.util.Date
import java.util.UUID

import pl.torvitec.colorharmony.colors.enumerations.PaletteType

val realmMigration0To1 = object : RealmMigration {

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema

        if (oldVersion == 0L) {
            // One Date is taken for the whole run, so every migrated collection, palette and image
            // gets the same createdAt and updatedAt.
            val now = Date()

            // Add mode and imageId fields to NamedColorDatabaseObj schema
            val namedColorSchema = schema.get("NamedColorDatabaseObj")
            // The !! throws if the old schema has no such class, and that aborts the migration.
            namedColorSchema!!
                .addField("mode", Int::class.java)
                .addField("imageId", UUID::class.java)

            // Add createdAt and updatedAt fields to Collection schema
            val collectionSchema = schema.get("Collection")
            collectionSchema!!
                .addField("createdAt", Date::class.java)
                .addField("updatedAt", Date::class.java)
                .transform({ dyna ->
                    dyna.setDate("createdAt", now)
                    dyna.setDate("updatedAt", now)
                })

            // Create Image schema
            schema.create("Image")
                .addField("id", UUID::class.java)
                .addField("quantity", Int::class.java)
                .addField("mode", Int::class.java)
                .addField("createdAt", Date::class.java)
                .addField("updatedAt", Date::class.java)

            val paletteSchema = schema.get("Palette")
            paletteSchema!!
                .addField("createdAt", Date::class.java)
                .addField("updatedAt", Date::class.java)
                .addRealmListField("images", schema.get("Image"))
                .transform({ dyna ->
                    var imageId: UUID? = null
                    // Only image palettes get an Image. For example, an IMAGE palette with 5
                    // colours gets one Image with quantity 5, and that Image reuses the palette's
                    // own id.
                    if (dyna.getInt("type") == PaletteType.IMAGE.value) {
                        imageId = dyna.getUUID("id")

                        val colorSize = dyna.getList("colors").size
                        val imageDyna = realm.createObject("Image")
                        imageDyna.setInt("quantity", colorSize)
                        imageDyna.setUUID("id", imageId)
                        imageDyna.setDate("createdAt", now)
                        imageDyna.setDate("updatedAt", now)

                        val images = RealmList<DynamicRealmObject>()
                        images.add(imageDyna)
                        dyna.setList("images", images)
                    }

                    // For other palettes imageId stays null, so their colours get a null imageId.
                    // Every colour copies its palette's mode.
                    val colors = dyna.getList("colors")
                    val mode = dyna.getInt("mode")
                    colors.forEach { colorDyna ->
                        colorDyna.setUUID("imageId", imageId)
                        colorDyna.setInt("mode", mode)
                    }

                    dyna.setDate("createdAt", now)
                    dyna.setDate("updatedAt", now)
                })

            schema.get("Image")!!.setEmbedded(true)
        }
    }
}
