package com.example.awaazadmain.data.model

import java.io.Serializable

/**
 * One item of the catalog (a document of the Firestore collection "content"). Every field has a
 * default, so skeleton placeholders and Firestore/Gson mapping can build it from any subset.
 */
data class AudioContent(
    val id: String = "",
    val title: String = "",
    val author: String = "",
    val coverUrl: String = "",
    val url: String = "",
    val type: String = "",
    val description: String = "",
    val durationMs: Long = 0L,
    val playCount: Long = 0L,
    val createdAt: Long = 0L,
    val isPlatformManaged: Boolean = false
) : Serializable {
    /** A real, playable item: not a skeleton placeholder, with an id and a media url. */
    val isValid: Boolean
        get() = id.isNotBlank() && !id.startsWith("SKELETON_") && url.isNotBlank()
}
