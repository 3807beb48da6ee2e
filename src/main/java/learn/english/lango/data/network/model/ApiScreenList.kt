/*
 * Screen lists in the backend's shape. The list, each screen's tags and config, and every config
 * field may be absent.
 */
package learn.english.lango.data.network.model

data class ApiScreenList(val identifier: String?, val screens: List<ApiScreenData>?)

data class ApiScreenData(
    val identifier: String,
    val position: Int,
    val isRequired: Boolean,
    val isSkippable: Boolean,
    val tags: List<String>?,
    val config: ApiScreenConfig?
)

data class ApiScreenConfig(val side: String?, val videoLink: String?)
