package com.example.awaazadmain.data.repository

import com.example.awaazadmain.data.model.AudioContent
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/** The catalog: documents of the Firestore collection "content", keyed by AudioContent.id. */
class ContentRepository(
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
) {
    private val content get() = firestore.collection("content")

    fun getContentById(id: String): Flow<AudioContent?> = callbackFlow {
        // A missing document sends null. A listener error closes the flow with that error.
        val registration = content.document(id).addSnapshotListener { snapshot, error ->
            if (error != null) close(error) else trySend(snapshot?.toContent())
        }
        // The listener is removed when the collector stops.
        awaitClose { registration.remove() }
    }

    /** Most played first. */
    fun getTrendingContent(): Flow<List<AudioContent>> =
        listen(content.orderBy("playCount", Query.Direction.DESCENDING).limit(SECTION_SIZE))

    /** Newest first. */
    fun getNewReleases(): Flow<List<AudioContent>> =
        listen(content.orderBy("createdAt", Query.Direction.DESCENDING).limit(SECTION_SIZE))

    /** The most played items whose type is among [interests]; trending when there are none. */
    fun getRecommendedContent(interests: List<String>): Flow<List<AudioContent>> =
        if (interests.isEmpty()) getTrendingContent()
        else listen(
            content.whereIn("type", interests.take(MAX_IN_VALUES))
                .orderBy("playCount", Query.Direction.DESCENDING).limit(SECTION_SIZE)
        )

    /** Titles starting with [query] (case-sensitive, as Firestore range queries are). */
    fun searchContent(query: String): Flow<List<AudioContent>> =
        listen(content.orderBy("title").startAt(query).endAt(query + "\uf8ff").limit(SECTION_SIZE))

    /**
     * The page of up to [pageSize] items (newest first) after the document [cursorDocId]; an id that is
     * no document (such as a skeleton placeholder) starts from the top. [types] filters on "type";
     * items whose type is among [interests] come first within the page, in the interests' order.
     */
    suspend fun getPaginatedContent(
        pageSize: Long,
        cursorDocId: String? = null,
        types: List<String>? = null,
        interests: List<String>? = null
    ): List<AudioContent> {
        var query: Query = content
        // Types beyond the first 30 are ignored.
        if (!types.isNullOrEmpty()) query = query.whereIn("type", types.take(MAX_IN_VALUES))
        query = query.orderBy("createdAt", Query.Direction.DESCENDING)
        if (cursorDocId != null) {
            // An extra read. A missing document does not throw; the query then starts from the
            // top.
            val cursor = content.document(cursorDocId).get().await()
            if (cursor.exists()) query = query.startAfter(cursor)
        }
        val page = query.limit(pageSize).get().await().documents.mapNotNull { it.toContent() }
        if (interests.isNullOrEmpty()) return page
        // Interests [music, story] and a page of story, podcast, music give music, story, podcast.
        // The sort is stable, so newest-first holds within each group.
        return page.sortedBy { item -> interests.indexOf(item.type).let { if (it < 0) interests.size else it } }
    }

    private fun listen(query: Query): Flow<List<AudioContent>> = callbackFlow {
        val registration = query.addSnapshotListener { snapshot, error ->
            if (error != null) close(error)
            else if (snapshot != null) trySend(snapshot.documents.mapNotNull { it.toContent() })
        }
        awaitClose { registration.remove() }
    }

    /**
     * The document id overrides any stored id field. A document that does not exist maps to null
     * and is dropped.
     */
    private fun DocumentSnapshot.toContent(): AudioContent? = toObject(AudioContent::class.java)?.copy(id = id)

    private companion object {
        const val SECTION_SIZE = 20L
        /** Firestore's limit on the values of one whereIn. */
        const val MAX_IN_VALUES = 30
    }
}
