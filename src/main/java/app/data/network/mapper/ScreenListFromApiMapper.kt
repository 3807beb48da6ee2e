/*
 * Builds an ObFlow from the ApiScreenList response. Each API screen becomes a ScreenData entry,
 * and its identifier is resolved to an ObScreen constant.
 */
package app.data.network.mapper

import core.mapper.SuspendMapper
import learn.english.lango.data.network.model.ApiScreenList
import learn.english.lango.domain.entity.ObFlow
import learn.english.lango.domain.model.ObScreen
import learn.english.lango.domain.model.ScreenConfig
import learn.english.lango.domain.model.ScreenData

class ScreenListFromApiMapper : SuspendMapper<ApiScreenList, ObFlow> {

    override suspend fun map(from: ApiScreenList): ObFlow {
        val identifier = from.identifier
        // A null screen list gives an ObFlow with no screens rather than failing.
        val screens = from.screens?.map { screen ->
            val contentScreen = ObScreen.values().find { it.identifier == screen.identifier } ?: ObScreen.UNDEFINED
            // Looks for the constant whose identifier equals the response's exactly; a screen the
            // app does not know falls back to UNDEFINED, so it is kept in the list.
            val position = screen.position
            val isRequired = screen.isRequired
            val isSkippable = screen.isSkippable
            // Turning tags into a set drops duplicate tags, while a null tag list stays null
            // rather than becoming empty.
            val tags = screen.tags?.toSet()
            // A null config stays null; when present, only its side and videoLink are passed on to
            // ScreenConfig.
            val config = screen.config?.let {
                ScreenConfig(it.side, it.videoLink)
            }
            ScreenData(
                screen = contentScreen,
                position = position,
                isRequired = isRequired,
                isSkippable = isSkippable,
                tags = tags,
                config = config
            )
        } ?: emptyList()
        // The flow identifier is copied unchanged, and screens keep the order the response gave
        // them.
        return ObFlow(screens = screens, identifier = identifier)
    }
}
