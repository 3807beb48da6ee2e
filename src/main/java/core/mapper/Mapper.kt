/*
 * Converters between types; mapEach applies map to each element and keeps their order.
 */
package core.mapper

interface Mapper<From, To> {
    fun map(from: From): To

    fun mapEach(from: List<From>): List<To> = from.map(::map)
}

interface SuspendMapper<From, To> {
    suspend fun map(from: From): To
}
