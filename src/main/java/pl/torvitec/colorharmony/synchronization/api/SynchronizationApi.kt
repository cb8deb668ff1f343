/*
 * Declares a Retrofit interface for the remote sync service: a health probe, plus the same four
 * calls for each of collections, palettes and images. Those calls are a state comparison (POST), a
 * create (POST), an update (PUT by UUID) and a fetch (GET by UUID). Each call returns an RxJava
 * Single that emits one decoded body or an error. The state calls send a SyncRequestDto and get
 * back a SyncResponseDto whose UUID lists have the same type as the path IDs taken by the update
 * and fetch calls. Every call except the health probe sends the fixed header Accept-Enum-Type:
 * number.
 */
package pl.torvitec.colorharmony.synchronization.api

import io.reactivex.rxjava3.core.Single
import java.util.UUID
import pl.torvitec.colorharmony.synchronization.dto.SyncCollectionDto
import pl.torvitec.colorharmony.synchronization.dto.SyncImageDto
import pl.torvitec.colorharmony.synchronization.dto.SyncPaletteDto
import pl.torvitec.colorharmony.synchronization.dto.SyncRequestDto
import pl.torvitec.colorharmony.synchronization.dto.SyncResponseDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface SynchronizationApi {
    /**
     * Mutable holder with a no-argument constructor for the health response; status stays null
     * until something assigns it.
     */
    class HealthStatus {
        var status: String? = null
    }

    /**
     * This is the only call here without an Authorization header.
     */
    @GET("colorharmony/health")
    fun healthCheck(): Single<HealthStatus>

    /**
     * Retrofit puts accessToken into the Authorization header exactly as given, so the caller must
     * include any scheme prefix. The three state calls share this request and response shape and
     * differ only in path.
     */
    @Headers("Accept-Enum-Type: number")
    @POST("colorharmony/v1/synchronization/collections/state")
    fun getCollectionsSyncState(
        @Header("Authorization") accessToken: String,
        @Body syncRequestDto: SyncRequestDto
    ): Single<SyncResponseDto>

    @Headers("Accept-Enum-Type: number")
    @POST("colorharmony/v1/synchronization/palettes/state")
    fun getPalettesSyncState(
        @Header("Authorization") accessToken: String,
        @Body syncRequestDto: SyncRequestDto
    ): Single<SyncResponseDto>

    @Headers("Accept-Enum-Type: number")
    @POST("colorharmony/v1/synchronization/images/state")
    fun getImagesSyncState(
        @Header("Authorization") accessToken: String,
        @Body syncRequestDto: SyncRequestDto
    ): Single<SyncResponseDto>

    /**
     * The response is decoded into a new SyncCollectionDto rather than written back into
     * collectionDto.
     */
    @Headers("Accept-Enum-Type: number")
    @POST("colorharmony/v1/synchronization/collections")
    fun pushNewCollection(
        @Header("Authorization") accessToken: String,
        @Body collectionDto: SyncCollectionDto
    ): Single<SyncCollectionDto>

    @Headers("Accept-Enum-Type: number")
    @POST("colorharmony/v1/synchronization/palettes")
    fun pushNewPalette(
        @Header("Authorization") accessToken: String,
        @Body paletteDto: SyncPaletteDto
    ): Single<SyncPaletteDto>

    @Headers("Accept-Enum-Type: number")
    @POST("colorharmony/v1/synchronization/images")
    fun pushNewImage(
        @Header("Authorization") accessToken: String,
        @Body imageDto: SyncImageDto
    ): Single<SyncImageDto>

    /**
     * Retrofit turns collectionId into its string form for the path, and the body carries the full
     * updated DTO.
     */
    @Headers("Accept-Enum-Type: number")
    @PUT("colorharmony/v1/synchronization/collections/{collectionId}")
    fun pushUpdatedCollection(
        @Header("Authorization") accessToken: String,
        @Path("collectionId") collectionId: UUID,
        @Body updatedCollectionDto: SyncCollectionDto
    ): Single<SyncCollectionDto>

    @Headers("Accept-Enum-Type: number")
    @PUT("colorharmony/v1/synchronization/palettes/{paletteId}")
    fun pushUpdatedPalette(
        @Header("Authorization") accessToken: String,
        @Path("paletteId") paletteId: UUID,
        @Body updatedPaletteDto: SyncPaletteDto
    ): Single<SyncPaletteDto>

    @Headers("Accept-Enum-Type: number")
    @PUT("colorharmony/v1/synchronization/images/{imageId}")
    fun pushUpdatedImage(
        @Header("Authorization") accessToken: String,
        @Path("imageId") imageId: UUID,
        @Body updatedImageDto: SyncImageDto
    ): Single<SyncImageDto>

    @Headers("Accept-Enum-Type: number")
    @GET("colorharmony/v1/synchronization/collections/{collectionId}")
    fun getCollection(
        @Header("Authorization") accessToken: String,
        @Path("collectionId") collectionId: UUID
    ): Single<SyncCollectionDto>

    /**
     * Kotlin defaults apply when called from Kotlin, so getPalette(token, id) sends
     * imagesMetadata=true&imagesContent=false and asks for image metadata without image content.
     */
    @Headers("Accept-Enum-Type: number")
    @GET("colorharmony/v1/synchronization/palettes/{paletteId}")
    fun getPalette(
        @Header("Authorization") accessToken: String,
        @Path("paletteId") paletteId: UUID,
        @Query("imagesMetadata") imagesMetadata: Boolean = true,
        @Query("imagesContent") imagesContent: Boolean = false
    ): Single<SyncPaletteDto>

    /**
     * Unlike getPalette, this call takes no query flags.
     */
    @Headers("Accept-Enum-Type: number")
    @GET("colorharmony/v1/synchronization/images/{imageId}")
    fun getImage(
        @Header("Authorization") accessToken: String,
        @Path("imageId") imageId: UUID
    ): Single<SyncImageDto>

}
