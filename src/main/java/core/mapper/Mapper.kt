package core.mapper

interface Mapper<From, To> {
    fun map(from: From): To
}

interface SuspendMapper<From, To> {
    suspend fun map(from: From): To
}
