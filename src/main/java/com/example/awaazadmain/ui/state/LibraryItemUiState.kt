package com.example.awaazadmain.ui.state

/** A download in the library: progress in percent, state one of media3's Download.STATE_*. */
data class LibraryItemUiState(
    val id: String,
    val title: String,
    val artist: String,
    val coverUrl: String,
    val progress: Int,
    val state: Int
)
