package com.raltedor.microcanales.common.extensions

import com.raltedor.microcanales.firestore.DocumentReferenceSerializer
import com.android.volley.VolleyError
import com.github.salomonbrys.kotson.typeToken
import org.json.JSONArray

/**
 * Extension function in any Object
 * @return String
 */
fun Any.toJson(): String {
    // Serializes with the Gson held by DocumentReferenceSerializer, while fromJson parses with a
    // plain Gson instance.
    return DocumentReferenceSerializer().gson.toJson(this)
}

/**
 * Extension function in any string cast to Object of type
 * @return T
 */
inline fun <reified T : Any> String.fromJson() =
    com.google.gson.Gson().fromJson<T>(this, typeToken<T>())

/**
 * Extension function in VolleyError return String
 * @return String: Message of error
 */
fun VolleyError?.getErrorMessage(): String {
    return try {
        // A null error or a missing response decodes to an empty string rather than "unknown".
        val data = this?.networkResponse?.data ?: "".toByteArray(charset("ISO-8859-1"))
        // ISO-8859-1 maps each byte to one character.
        String(data, charset("ISO-8859-1"))
    } catch (e: Exception) {
        "unknown"
    }
}

/**
 * Extension function in List converting list in a arrayList
 * @return ArrayList
 */
fun <T> List<T>.toArrayList(): ArrayList<T> {
    val arrayList = arrayListOf<T>()
    forEach {
        arrayList.add(it)
    }
    return arrayList
}

/**
 * Extension function in List converting list in a JSONArray
 * @return JSONArray
 */
fun <T> List<T>.toJSONArray(): JSONArray {
    val jsonArray = JSONArray()
    forEach {
        jsonArray.put(it)
    }
    return jsonArray
}
