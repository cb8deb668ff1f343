/*
 * Sync outcome carrying an explicit Int code: 0 is OUT_OF_SYNC and 1 is IN_SYNC.
 */
package pl.torvitec.colorharmony.synchronization.dto

enum class SyncStatus constructor(val value: Int) {
    OUT_OF_SYNC(0),
    IN_SYNC(1)
}
