/*
 * Provides a Gson instance that writes Firestore DocumentReference values as their path strings.
 * It reads path strings back into references on the default FirebaseFirestore instance, so models
 * holding references survive a JSON round trip.
 */
package com.raltedor.microcanales.firestore

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class DocumentReferenceSerializer {
    val gson: Gson =
        GsonBuilder()
            .registerTypeAdapter(DocumentReference::class.java, object : JsonSerializer<DocumentReference> {
                override fun serialize(src: DocumentReference?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
                    // Only the path is kept; for example, document a1 in collection users becomes
                    // "users/a1".
                    return src?.path?.let { JsonPrimitive(it) }
                }
            })
            .registerTypeAdapter(DocumentReference::class.java, object : JsonDeserializer<DocumentReference> {
                override fun deserialize(
                    json: JsonElement,
                    typeOfT: Type,
                    context: JsonDeserializationContext
                ): DocumentReference {
                    // This expects a string primitive holding a path with an even number of
                    // segments, as document() requires, so "users/a1" works but "users" does not.
                    return FirebaseFirestore.getInstance().document(json.asString)
                }
            })
            .create()
}
