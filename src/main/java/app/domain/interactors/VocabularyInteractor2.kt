/*
 * Takes a VocabularyRepository as a plain constructor parameter and stores no property.
 */
package app.domain.interactors

import app.data.repositories.VocabularyRepository

class VocabularyInteractor2(
    vocabularyRepository: VocabularyRepository
)
