/*
 * Copies each map entry into an org.json JSONObject, optionally rendering that object as JSON
 * text.
 */
package com.valsavio.remote.utils

import org.json.JSONObject

fun Map<String, String>.toJsonObject(): JSONObject {
    val jsonObject = JSONObject()
    entries.forEach { jsonObject.put(it.key, it.value) }
    return jsonObject
}

fun Map<String, String>.toJson(): String = this.toJsonObject().toString()
