/*
 * Body for the three state calls; all three fields are nullable and start unset.
 */
package pl.torvitec.colorharmony.synchronization.dto

import java.util.Date

class SyncRequestDto {
    var deviceId: String? = null
    var lastSynchronizationAt: Date? = null
    var localState: List<StateDto>? = null
}
