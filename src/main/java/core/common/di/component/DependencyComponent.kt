package core.common.di.component

import org.koin.core.KoinComponent

/** A class that takes its dependencies from Koin. */
typealias DependencyComponent = KoinComponent
