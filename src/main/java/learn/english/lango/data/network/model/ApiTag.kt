/*
 * A tag in the backend's shape, with titles keyed by language.
 */
package learn.english.lango.data.network.model

data class ApiTag(val id: Int, val titles: Map<String, String>, val tagType: String, val contentTypeIds: List<String>)
