/*
 * Turns JSON text into plain Kotlin values: parse reads one value with JSONTokener and plain()
 * rewrites org.json objects and arrays recursively, after which obj, arr, str and num read the
 * result without throwing, falling back to empty or zero.
 */
package com.dravozo.app

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/** Small JSON reader over Android's org.json: plain maps, lists, strings and numbers. */
object MiniJson {

    /** The parsed value (Map, List, String, Number, Boolean or null), or null on bad input. */
    fun parse(text: String): Any? = try {
        // Only the first value in the text is read; empty text throws JSONException and so yields
        // null, as does the literal null.
        plain(JSONTokener(text).nextValue())
    } catch (_: JSONException) {
        null
    }

    private fun plain(v: Any?): Any? = when (v) {
        is JSONObject -> v.keys().asSequence().associateWith { plain(v.get(it)) }
        is JSONArray -> (0 until v.length()).map { plain(v.get(it)) }
        JSONObject.NULL -> null
        else -> v
    }

    /** The value as an object, or an empty map when it is not one. */
    @Suppress("UNCHECKED_CAST")
    fun obj(v: Any?): Map<String, Any?> = v as? Map<String, Any?> ?: emptyMap()

    /** The value as an array, or an empty list when it is not one. */
    fun arr(v: Any?): List<Any?> = v as? List<Any?> ?: emptyList()

    fun str(v: Any?): String? = v as? String

    /** The value as a number, 0 when it is not one. */
    fun num(v: Any?): Number = v as? Number ?: 0
}
