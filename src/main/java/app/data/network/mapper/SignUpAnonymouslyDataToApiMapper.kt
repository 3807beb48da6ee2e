/*
 * Assembles the anonymous sign-up request from SignUpData, using the injected purchase and weekday
 * mappers.
 */
package app.data.network.mapper

import core.mapper.SuspendMapper
import learn.english.lango.data.network.model.request.ApiSignUpAnonymouslyData
import learn.english.lango.domain.entity.SignUpData

class SignUpAnonymouslyDataToApiMapper(
    private val purchaseToApiMapper: PurchaseToApiMapper,
    private val lessonWeekdaysToApiMapper: DayOfWeekToApiMapper
) : SuspendMapper<SignUpData, ApiSignUpAnonymouslyData> {

    override suspend fun map(from: SignUpData): ApiSignUpAnonymouslyData {
        // Only the first purchase is sent. A null or empty purchase list gives a null purchase,
        // and any further purchases are dropped.
        val purchase = from.purchases?.firstOrNull()
        val purchaseFromApi = purchase?.let { purchaseToApiMapper.map(it) }

        // Language codes use apiKey, except nativeLanguage, which uses the locale's language code.
        // Durations go out as whole seconds, and wordId is null when no recommended book is set.
        return ApiSignUpAnonymouslyData(
            id = from.id,
            name = from.name,
            surname = from.surname,
            email = from.email,
            password = from.password,
            nativeLanguage = from.nativeLanguage.locale.language,
            sourceCode = from.sourceLanguage.apiKey,
            targetCode = from.targetLanguage.apiKey,
            lessonDuration = from.lessonDuration.seconds.toInt(),
            lessonWeekdays = lessonWeekdaysToApiMapper.mapEach(from.lessonWeekdays),
            lessonTime = from.lessonTime.seconds.toInt(),
            grammar = from.goalsGrades.grammar.grade,
            vocabulary = from.goalsGrades.vocabulary.grade,
            listening = from.goalsGrades.listening.grade,
            speaking = from.goalsGrades.speaking.grade,
            purchase = purchaseFromApi,
            interests = from.interests,
            wordId = from.recommendedBook?.id
        )
    }
}
