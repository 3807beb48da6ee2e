/*
 * Keeps a private VocabularyRepository and declares no other members.
 */
package app.domain.interactors

import app.data.repositories.VocabularyRepository

class VocabularyInteractor constructor(
    private val vocabularyRepository: VocabularyRepository,
)
