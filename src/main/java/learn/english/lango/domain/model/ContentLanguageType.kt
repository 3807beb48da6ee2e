/*
 * Pairs each article language kind with a numeric id and an analytics label.
 */
package learn.english.lango.domain.model

enum class ContentLanguageType(val typeId: Int, val analyticsName: String) {
    SOURCE(1, "article_source"),
    TARGET(2, "article_native");

    companion object
}
