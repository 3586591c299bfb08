// Stand-in for Cloud Firestore's DocumentReference, DocumentSnapshot and QuerySnapshot, over the
// in-process stand-in store. Not the real SDK.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val collectionPath: String,
    val id: String
) {
    private fun read(): DocumentSnapshot = DocumentSnapshot(this,
        synchronized(firestore.lock) { firestore.collections[collectionPath]?.get(id) })

    fun get(): Task<DocumentSnapshot> = firestore.later(read())

    fun set(data: Any): Task<Void> {
        firestore.write(collectionPath, id, FirebaseFirestore.encodeDocument(data))
        return firestore.later<Void?>(null) as Task<Void>
    }

    /** Like the SDK, fails with NOT_FOUND when the document does not exist. */
    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> {
        // A dotted field name becomes one top-level key here, while the SDK reads it as a path
        // into nested maps.
        val changes = listOf(field, value, *moreFieldsAndValues).chunked(2).associate { (k, v) -> k as String to v }
        synchronized(firestore.lock) {
            val current = read().fields ?: return Tasks.forException(
                FirebaseFirestoreException("NOT_FOUND: No document to update: $collectionPath/$id",
                    FirebaseFirestoreException.Code.NOT_FOUND))
            firestore.write(collectionPath, id, current + FirebaseFirestore.encodeDocument(changes))
        }
        return firestore.later<Void?>(null) as Task<Void>
    }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.listen(::read, { it.fields }) { listener.onEvent(it, null) }
}

class DocumentSnapshot internal constructor(
    private val reference: DocumentReference,
    internal val fields: Map<String, Any?>?
) {
    val id: String get() = reference.id

    fun exists(): Boolean = fields != null

    /**
     * This reads a top-level key only, where the SDK follows a dotted field as a path into nested
     * maps.
     */
    fun get(field: String): Any? = fields?.get(field)

    fun getString(field: String): String? = get(field) as String?

    fun getLong(field: String): Long? = (get(field) as Number?)?.toLong()

    fun getBoolean(field: String): Boolean? = get(field) as Boolean?

    /** Maps the fields onto [valueType] by property name; null when the document does not exist. */
    fun <T> toObject(valueType: Class<T>): T? = fields?.let { FirebaseFirestore.decode(it, valueType) }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)
