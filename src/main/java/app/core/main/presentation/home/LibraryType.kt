package app.core.main.presentation.home

/** Which library the home shows: graph_home's (V1) or graph_home_v2's (V2). */
enum class LibraryType { V1, V2 }
