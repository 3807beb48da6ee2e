/*
 * Holds a DeviceRepository as a private property and declares no operations.
 */
package app.domain.interactors

import app.data.repositories.DeviceRepository

class DeviceInteractor2(
    private val deviceRepository: DeviceRepository
)
