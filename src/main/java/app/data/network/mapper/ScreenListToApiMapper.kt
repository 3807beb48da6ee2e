/*
 * Turns an ObFlow back into the ApiScreenList shape for sending, screen by screen, in list order.
 */
package app.data.network.mapper

import core.mapper.SuspendMapper
import learn.english.lango.data.network.model.ApiScreenConfig
import learn.english.lango.data.network.model.ApiScreenData
import learn.english.lango.data.network.model.ApiScreenList
import learn.english.lango.domain.entity.ObFlow

class ScreenListToApiMapper : SuspendMapper<ObFlow, ApiScreenList> {

    /**
     * Each screen is sent under its ObScreen identifier, so UNDEFINED entries go out with
     * UNDEFINED's own identifier. Tag sets become lists, and null tags or config stay null.
     */
    override suspend fun map(from: ObFlow): ApiScreenList =
        ApiScreenList(
            identifier = from.identifier,
            screens = from.screens.map { screen ->
                ApiScreenData(
                    identifier = screen.screen.identifier,
                    position = screen.position,
                    isRequired = screen.isRequired,
                    isSkippable = screen.isSkippable,
                    tags = screen.tags?.toList(),
                    config = screen.config?.let {
                        // The side is resolved through getSide() and sent as its serverId, whereas
                        // videoLink is copied as is.
                        ApiScreenConfig(side = it.getSide().serverId, videoLink = it.videoLink)
                    }
                )
            }
        )
}
