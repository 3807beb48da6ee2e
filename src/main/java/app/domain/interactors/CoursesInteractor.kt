/*
 * Holds a CoursesRepository as a private property and declares no operations of its own.
 */
package app.domain.interactors

import app.data.repositories.CoursesRepository

class CoursesInteractor(
    private val coursesRepository: CoursesRepository
)
