// Stand-in for Cloud Firestore's Query and CollectionReference: filters, ordering, cursors and limit
// evaluated in-process on the stand-in store. Not the real SDK.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val limit: Long? = null,
    private val start: Cursor? = null,
    private val end: Cursor? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    /** Cursor values for the order fields (the document id last, when built from a snapshot). */
    internal class Cursor(val values: List<Any?>, val inclusive: Boolean)

    private fun copy(
        filters: List<(Map<String, Any?>) -> Boolean> = this.filters,
        orders: List<Pair<String, Direction>> = this.orders,
        limit: Long? = this.limit,
        start: Cursor? = this.start,
        end: Cursor? = this.end
    ) = Query(firestore, path, filters, orders, limit, start, end)

    /**
     * An empty list is accepted here and then matches no document, while the SDK throws
     * IllegalArgumentException for an empty list at this call.
     */
    fun whereIn(field: String, values: List<Any?>): Query {
        val vs = values.map { FirebaseFirestore.encode(it) }
        return copy(filters = filters + { doc -> doc.containsKey(field) && vs.any { compareFirestoreValues(doc[field], it) == 0 } })
    }

    fun orderBy(field: String): Query = orderBy(field, Direction.ASCENDING)

    fun orderBy(field: String, direction: Direction): Query = copy(orders = orders + (field to direction))

    /**
     * Any number is accepted here, while the SDK throws IllegalArgumentException at this call for
     * a limit of zero or less.
     */
    fun limit(limit: Long): Query = copy(limit = limit)

    fun startAt(vararg fieldValues: Any?): Query = copy(start = Cursor(fieldValues.map { FirebaseFirestore.encode(it) }, true))

    fun startAfter(snapshot: DocumentSnapshot): Query {
        require(snapshot.exists()) { "Can't use a DocumentSnapshot for a document that doesn't exist." }
        return copy(start = Cursor(orders.map { snapshot.get(it.first) } + snapshot.id, false))
    }

    fun endAt(vararg fieldValues: Any?): Query = copy(end = Cursor(fieldValues.map { FirebaseFirestore.encode(it) }, true))

    fun get(): Task<QuerySnapshot> = firestore.later(QuerySnapshot(evaluate()))

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen(::evaluate, { docs -> docs.map { it.id to it.fields } }) { listener.onEvent(QuerySnapshot(it), null) }

    internal fun evaluate(): List<DocumentSnapshot> {
        val docs = synchronized(firestore.lock) { firestore.collections[path]?.toList().orEmpty() }
        // Like Firestore, a document without an ordered field is left out; ties go by document id.
        val lastDirection = orders.lastOrNull()?.second ?: Direction.ASCENDING
        val keyOrders = orders + ("" to lastDirection)
        fun key(id: String, data: Map<String, Any?>) = orders.map { data[it.first] } + id
        fun compareKeys(a: List<Any?>, b: List<Any?>): Int {
            for (i in 0 until minOf(a.size, b.size)) {
                val c = compareFirestoreValues(a[i], b[i])
                if (c != 0) return if (keyOrders[i].second == Direction.DESCENDING) -c else c
            }
            return 0
        }
        val matching = docs
            .filter { (_, data) -> filters.all { it(data) } && orders.all { data.containsKey(it.first) } }
            .map { (id, data) -> key(id, data) to DocumentSnapshot(DocumentReference(firestore, path, id), data) }
            .sortedWith { a, b -> compareKeys(a.first, b.first) }
            .filter { (k, _) ->
                val afterStart = start == null || compareKeys(k, start.values).let { if (start.inclusive) it >= 0 else it > 0 }
                val beforeEnd = end == null || compareKeys(k, end.values) <= 0
                afterStart && beforeEnd
            }
            .map { it.second }
        return if (limit != null) matching.take(limit.toInt()) else matching
    }
}

/** Firestore's value order: null, booleans, numbers, strings, then anything else. */
private fun compareFirestoreValues(a: Any?, b: Any?): Int {
    // Lists, maps and all other types share the last rank here and compare by toString, while
    // Firestore gives arrays and maps separate ranks and compares their elements.
    fun rank(v: Any?) = when (v) { null -> 0; is Boolean -> 1; is Number -> 2; is String -> 3; else -> 4 }
    if (rank(a) != rank(b)) return rank(a).compareTo(rank(b))
    return when {
        a is Boolean && b is Boolean -> a.compareTo(b)
        a is Long && b is Long -> a.compareTo(b)
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a is String && b is String -> a.compareTo(b)
        else -> if (a == b) 0 else a.toString().compareTo(b.toString())
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, path, documentPath)
}
