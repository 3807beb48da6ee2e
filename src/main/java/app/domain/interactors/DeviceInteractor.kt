/*
 * Takes a DeviceRepository as a plain constructor parameter and declares no members.
 */
package app.domain.interactors

import app.data.repositories.DeviceRepository

class DeviceInteractor(
    deviceRepository: DeviceRepository
)
