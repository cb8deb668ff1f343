package pl.torvitec.colorharmony.synchronization.dto

import java.util.Date

import pl.torvitec.colorharmony.data.Image
import pl.torvitec.colorharmony.data.ImageDto

/**
 * An image as the synchronization API sends it: its data and the picture itself, Base64-encoded
 * in content.
 */
class SyncImageDto : ImageDto {
    var stateTimestamp: Date? = null
    var deletedAt: Date? = null
    var content: String = ""

    constructor() : super()
    constructor(image: Image, stateTimestamp: Date?) : super(image) {
        this.stateTimestamp = stateTimestamp
    }

    fun toImage() = Image(id, quantity, mode, createdAt, updatedAt)

    /**
     * The content is left out.
     */
    override fun toString(): String {
        return "SyncImageDto(id=$id, createdAt=$createdAt, updatedAt=$updatedAt, deletedAt=$deletedAt)"
    }
}
