/*
 * Stores and edits palettes, collections and their embedded images in Realm, with each write
 * wrapped in one transaction on realm.get(). Palettes and collections are looked up by their UUID
 * id field, and each mutator quietly does nothing when the target row is missing. Incoming objects
 * are treated as input: their fields are copied onto the managed row, and linked palettes are
 * fetched again by id before they are attached. Name-sorted queries for palettes, favourites and
 * collections feed both the plain getters and the LiveRealmResults properties, and
 * clearLiveResults drops the wrappers held for those properties.
 */
package pl.torvitec.colorharmony.data

import io.realm.RealmResults
import java.util.Date
import java.util.UUID

class DataSource(val realm: RealmWrapper) {

    private var _palettesLiveData: LiveRealmResults<Palette>? = null
    /**
     * Returns the held wrapper when one is set; otherwise it wraps a fresh name-sorted query, and
     * the !! throws if that query comes back null.
     */
    val palettesLiveData: LiveRealmResults<Palette>
        get() = _palettesLiveData ?: LiveRealmResults<Palette>(getPaletteList()!!)

    private var _favouritePalettesLiveData: LiveRealmResults<Palette>? = null
    val favouritePalettesLiveData: LiveRealmResults<Palette>
        get() = _favouritePalettesLiveData ?: LiveRealmResults<Palette>(getFavouritePaletteList()!!)

    private var _collectionsLiveData: LiveRealmResults<Collection>? = null
    val collectionsLiveData: LiveRealmResults<Collection>
        get() = _collectionsLiveData ?: LiveRealmResults<Collection>(getCollectionsList()!!)

    /**
     * Resets all three backing fields, so the next read of each live property builds a wrapper
     * around a new query.
     */
    fun clearLiveResults() {
        _palettesLiveData = null
        _favouritePalettesLiveData = null
        _collectionsLiveData = null
    }

    /**
     * Uses palette.id as the primary key and returns it unchanged.
     */
    fun addPalette(palette: Palette): UUID {
        // Realm throws when the primary key passed to createObject is already taken, which aborts
        // the whole transaction.
        realm.get().executeTransaction { r ->
            val newPalette = r.createObject(Palette::class.java, palette.id)
            newPalette.name = palette.name
            palette.colors.forEach { newPalette.colors.add(it) }
            newPalette.favourite = palette.favourite
            newPalette.typeEnum = palette.typeEnum
            newPalette.algorithmEnum = palette.algorithmEnum
            newPalette.modeEnum = palette.modeEnum
            newPalette.angle = palette.angle

            val now = Date()
            // apply returns its receiver, so the elvis branch runs only when the input timestamp
            // is null; for example, a palette with createdAt set and updatedAt null keeps its
            // createdAt and gets updatedAt = now.
            palette.createdAt?.apply {
                newPalette.createdAt = this
            } ?: newPalette.run {
                createdAt = now
            }
            palette.updatedAt?.apply {
                newPalette.updatedAt = this
            } ?: newPalette.run {
                updatedAt = now
            }

            // Missing image timestamps are filled in on the caller's own image objects before they
            // are added, so the passed-in images are changed as well.
            palette.images.forEach { image ->
                image.createdAt = image.createdAt ?: now
                image.updatedAt = image.updatedAt ?: now

                newPalette.images.add(image)
            }
        }

        return palette.id
    }

    fun removePalette(paletteId: UUID) {
        realm.get().executeTransaction { r ->
            r.where(Palette::class.java).equalTo("id", paletteId).findFirst()?.deleteFromRealm()
        }
    }

    fun removePalettes(paletteIds: List<UUID>?) {
        paletteIds?.let {
            // All deletions share one transaction, ids with no matching palette are skipped, and a
            // null list opens no transaction at all.
            realm.get().executeTransaction { r ->
                paletteIds.forEach {
                    r.where(Palette::class.java).equalTo("id", it).findFirst()?.deleteFromRealm()
                }
            }
        }
    }

    /**
     * Returns the managed palette, or null when no palette has this id.
     */
    fun getPaletteForId(id: UUID): Palette? =
            realm.get().where(Palette::class.java)?.equalTo("id", id)?.findFirst()

    fun updatePalette(palette: Palette, updateTimestamps: Boolean = true) {
        realm.get().executeTransaction { r ->
            val p = r.where(Palette::class.java).equalTo("id", palette.id).findFirst()
            val now = Date()
            p?.let {
                it.name = palette.name
                it.colors.clear()
                palette.colors.forEach { color -> it.colors.add(color) }
                it.favourite = palette.favourite
                it.typeEnum = palette.typeEnum
                it.algorithmEnum = palette.algorithmEnum
                it.modeEnum = palette.modeEnum
                it.angle = palette.angle
                // With updateTimestamps false the caller's updatedAt is written as it is, even
                // when it is null.
                it.updatedAt = if (updateTimestamps) now else palette.updatedAt

                //find images that are already in palette but should be updated or removed
                val dbImages = it.images.map { ImageDto(it) }
                // The stored images were copied to ImageDto before this clear, so their values
                // stay available for comparison while the list is rebuilt from the incoming
                // images.
                it.images.clear()
                // Incoming images are matched to stored ones by id, and stored images that are
                // absent from the incoming palette are not re-added, so they drop out.
                palette.images.forEach { image ->
                    val dbImage = dbImages.find { it.id == image.id }
                    image.apply {
                        // A new image is stamped with now unless updateTimestamps is false and it
                        // already carries its own timestamp.
                        if (dbImage == null) {
                            createdAt = if (updateTimestamps || createdAt == null) now else createdAt
                            updatedAt = if (updateTimestamps || updatedAt == null) now else updatedAt
                        } else {
                            // A changed image keeps its own createdAt and refreshes updatedAt
                            // under the same rule.
                            if (!dbImage.equals(image)) {
                                updatedAt =
                                        if (updateTimestamps || updatedAt == null) now else updatedAt
                            } else {
                                // An unchanged image takes the stored timestamps unless
                                // updateTimestamps is false and it has its own; for example,
                                // updateTimestamps false, incoming createdAt null and stored
                                // createdAt T gives T.
                                createdAt = if (updateTimestamps || createdAt == null)
                                    dbImage.createdAt else createdAt
                                updatedAt = if (updateTimestamps || updatedAt == null)
                                    dbImage.updatedAt else updatedAt
                            }
                        }
                    }
                    it.images.add(image)
                }
            }
        }
    }

    fun togglePaletteFavourite(paletteId: UUID) {
        realm.get().executeTransaction { r ->
            r.where(Palette::class.java)?.equalTo("id", paletteId)?.findFirst()?.apply {
                favourite = !favourite
                updatedAt = Date()
            }
        }
    }

    /**
     * The nullable return type comes only from the safe-call chain.
     */
    fun getPaletteList(): RealmResults<Palette>? =
            realm.get().where(Palette::class.java)?.sort("name")?.findAll()

    fun getFavouritePaletteList(): RealmResults<Palette>? =
            realm.get().where(Palette::class.java)?.equalTo("favourite", true)?.sort("name")
                    ?.findAll()

    fun getCollectionsList(): RealmResults<Collection>? =
            realm.get().where(Collection::class.java)?.sort("name")?.findAll()

    fun getCollectionForId(id: UUID): Collection? =
            realm.get().where(Collection::class.java)?.equalTo("id", id)?.findFirst()

    fun addPaletteToCollection(paletteId: UUID, collectionId: UUID) {
        realm.get().executeTransaction { r ->
            r.where(Collection::class.java).equalTo("id", collectionId)?.findFirst()?.apply {
                // The collection's updatedAt changes only when the palette is found, so an unknown
                // palette id leaves the collection untouched.
                getPaletteForId(paletteId)?.let {
                    this.palettes.add(it)
                    updatedAt = Date()
                }
            }
        }
    }

    /**
     * With updateDate false, palettes are linked without touching updatedAt; ids that are not
     * found are skipped.
     */
    fun addPalettesToCollection(paletteIds: List<UUID>, collectionId: UUID,
                                updateDate: Boolean = true) {
        realm.get().executeTransaction { r ->
            r.where(Collection::class.java).equalTo("id", collectionId)?.findFirst()?.let {
                paletteIds.forEach { paletteId ->
                    getPaletteForId(paletteId)?.let { p ->
                        it.palettes.add(p)
                        if (updateDate)
                            it.updatedAt = Date()
                    }
                }
            }
        }
    }

    fun overwritePalettesInCollection(paletteIds: List<UUID>, collectionId: UUID) {
        realm.get().executeTransaction { r ->
            r.where(Collection::class.java).equalTo("id", collectionId)?.findFirst()?.let {
                // The list is cleared even when none of the ids resolves, and updatedAt is stamped
                // only once a palette is added, so an empty id list empties the collection without
                // changing updatedAt.
                it.palettes.clear()
                paletteIds.forEach { paletteId ->
                    getPaletteForId(paletteId)?.let { p ->
                        it.palettes.add(p)
                        it.updatedAt = Date()
                    }
                }
            }
        }
    }

    fun removePaletteFromCollection(paletteId: UUID, collectionId: UUID) {
        realm.get().executeTransaction { r ->
            r.where(Collection::class.java).equalTo("id", collectionId).findFirst()?.apply {
                getPaletteForId(paletteId)?.let {
                    // remove takes out the first link to that palette from the list.
                    this.palettes.remove(it)
                    updatedAt = Date()
                }
            }
        }
    }

    fun removeCollection(collectionId: UUID) {
        realm.get().executeTransaction { r ->
            r.where(Collection::class.java).equalTo("id",
                    collectionId)?.findFirst()?.deleteFromRealm()
        }
    }

    /**
     * A null list is ignored, and unknown ids are skipped inside one transaction.
     */
    fun removeCollections(collectionIds: List<UUID>?) {
        collectionIds?.let {
            realm.get().executeTransaction { r ->
                collectionIds.forEach {
                    r.where(Collection::class.java).equalTo("id", it).findFirst()?.deleteFromRealm()
                }
            }
        }
    }

    fun updateCollection(collection: Collection, updateTimestamps: Boolean = true,
                         addPalettes: Boolean = true) {
        realm.get().executeTransaction {
            val c = it.where(Collection::class.java).equalTo("id", collection.id).findFirst()
            c?.apply {
                name = collection.name
                // With addPalettes false the existing palette links are kept and only name and
                // updatedAt change; when it is true, incoming palettes whose ids are not stored
                // are dropped by mapNotNull.
                if (addPalettes) {
                    this.palettes.clear()
                    // re-resolve the palettes as managed objects of this realm
                    this.palettes.addAll(collection.palettes.mapNotNull { getPaletteForId(it.id) })
                }
                updatedAt = if (updateTimestamps) Date() else collection.updatedAt
            }
        }
    }

    /**
     * Renames and stamps updatedAt; an unknown id does nothing.
     */
    fun renameCollection(collectionId: UUID, name: String) {
        realm.get().executeTransaction {
            val c = it.where(Collection::class.java).equalTo("id", collectionId).findFirst()
            c?.apply {
                this.name = name
                updatedAt = Date()
            }
        }
    }

    fun addCollection(collection: Collection, addPalettes: Boolean = true) {
        realm.get().executeTransaction { r ->
            val c = r.createObject(Collection::class.java, collection.id)
            c.name = collection.name
            if (addPalettes) {
                // re-resolve the palettes as managed objects of this realm
                c.palettes.addAll(collection.palettes.mapNotNull { getPaletteForId(it.id) })
            }
            val now = Date()
            // As in addPalette, each timestamp falls back to the one shared now only when the
            // input value is null.
            collection.createdAt?.apply {
                c.createdAt = this
            } ?: c.run { c.createdAt = now }
            collection.updatedAt?.apply {
                c.updatedAt = this
            } ?: c.run { c.updatedAt = now }
        }
    }

    fun getImage(id: UUID): Image? {
        return realm.get().where(Image::class.java).equalTo("id",
                id)?.findFirst()
    }

    /**
     * Copies only quantity and mode onto the stored image, so its id and createdAt stay as they
     * were.
     */
    fun updateImage(image: Image, updateTimestamps: Boolean = true) {
        realm.get().executeTransaction { r ->
            r.where(Image::class.java).equalTo("id", image.id).findFirst()?.apply {
                quantity = image.quantity
                setModeEnum(image.getModeEnum())
                // With updateTimestamps false the caller's updatedAt is written as it is, even
                // when it is null.
                updatedAt = if (updateTimestamps) Date() else image.updatedAt
            }
        }
    }
}
