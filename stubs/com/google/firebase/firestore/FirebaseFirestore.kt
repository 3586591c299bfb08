// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which the registry does not
// serve: an in-process document store with the SDK's names. Not the real SDK; nothing leaves the process.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseException
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken

class FirebaseFirestore private constructor() {

    internal val lock = Any()
    /** collection path -> (document id -> fields), in insertion order. */
    internal val collections = HashMap<String, LinkedHashMap<String, Map<String, Any?>>>()
    private val listeners = mutableListOf<Registration<*>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Accepted as the SDK does; this store lives in memory, so persistence and cache size change nothing. */
    fun setFirestoreSettings(settings: FirebaseFirestoreSettings) {}

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    internal fun write(path: String, id: String, data: Map<String, Any?>) {
        synchronized(lock) {
            collections.getOrPut(path) { LinkedHashMap() }[id] = data
            listeners.toList().forEach { deliverIfChanged(it) }
        }
    }

    /** [content] tells whether two results differ, so unchanged results are not delivered again. */
    internal fun <T> listen(evaluate: () -> T, content: (T) -> Any?, deliver: (T) -> Unit): ListenerRegistration {
        val reg = Registration(evaluate, content, deliver)
        synchronized(lock) {
            listeners += reg
            deliverIfChanged(reg)
        }
        return ListenerRegistration { synchronized(lock) { reg.active = false; listeners.remove(reg) } }
    }

    /** Snapshots go to the main looper, as the SDK delivers them. */
    private fun <T> deliverIfChanged(reg: Registration<T>) {
        val result = reg.evaluate()
        val content = reg.content(result)
        if (reg.delivered && content == reg.last) return
        reg.delivered = true
        reg.last = content
        mainHandler.post { if (reg.active) reg.deliver(result) }
    }

    /** Tasks complete later on the main looper, as the SDK's do (never before the caller goes on). */
    internal fun <T> later(result: T): Task<T> {
        val source = TaskCompletionSource<T>()
        mainHandler.post { source.setResult(result) }
        return source.task
    }

    internal fun clear() {
        synchronized(lock) {
            listeners.forEach { it.active = false }
            listeners.clear()
            collections.clear()
        }
    }

    private class Registration<T>(val evaluate: () -> T, val content: (T) -> Any?, val deliver: (T) -> Unit) {
        var delivered = false
        var last: Any? = null
        @Volatile var active = true
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance

        internal val gson = GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
        private val mapType = object : TypeToken<Map<String, Any?>>() {}.type

        /** Stored form of a written value: maps, lists, Long/Double, String, Boolean; objects by field name. */
        internal fun encode(value: Any?): Any? = when (value) {
            // Dates and other objects fall to the Gson branch as field maps, unlike the SDK, which
            // stores Date as a timestamp.
            null, is String, is Boolean, is Long, is Double -> value
            is Int, is Short, is Byte -> (value as Number).toLong()
            is Float -> value.toDouble()
            is Map<*, *> -> value.entries.associate { (k, v) -> k.toString() to encode(v) }
            is Collection<*> -> value.map { encode(it) }
            else -> gson.fromJson<Map<String, Any?>>(gson.toJsonTree(value), mapType)
        }

        @Suppress("UNCHECKED_CAST")
        internal fun encodeDocument(data: Any): Map<String, Any?> = encode(data) as? Map<String, Any?>
            ?: throw IllegalArgumentException("Invalid data. Data must be a Map or a custom object")

        internal fun <T> decode(data: Map<String, Any?>, valueType: Class<T>): T =
            gson.fromJson(gson.toJsonTree(data), valueType)
    }
}

class FirebaseFirestoreSettings private constructor() {
    class Builder {
        /**
         * Both values are ignored here; the SDK's Builder keeps them for build().
         */
        fun setPersistenceEnabled(value: Boolean): Builder = this
        fun setCacheSizeBytes(value: Long): Builder = this
        fun build(): FirebaseFirestoreSettings = FirebaseFirestoreSettings()
    }

    companion object {
        const val CACHE_SIZE_UNLIMITED = -1L
    }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(detailMessage: String, val code: Code) : FirebaseException(detailMessage) {
    /**
     * Only NOT_FOUND exists here; the SDK's Code has many more.
     */
    enum class Code { NOT_FOUND }
}
