package com.example.awaazadmain.ui.state

/** The Home category tabs; firestoreTypes are the values of the content's "type" field. */
enum class ContentTab(val firestoreTypes: List<String>) {
    /**
     * DISCOVER carries no type value of its own.
     */
    DISCOVER(emptyList()),
    /**
     * Music matches two type values.
     */
    MUSIC(listOf("music", "song")),
    STORIES(listOf("story")),
    PODCASTS(listOf("podcast")),
    ISLAMIC(listOf("islamic")),
    AUDIOBOOKS(listOf("audiobook")),
    WELLNESS(listOf("wellness"))
}
