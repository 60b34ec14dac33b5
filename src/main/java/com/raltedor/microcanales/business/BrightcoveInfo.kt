/*
 * Holds one record's worth of fields read from JSON by Gson, where each @SerializedName maps a
 * snake_case JSON key onto a camelCase Kotlin property. Most values are nullable strings or
 * booleans, nested maps arrive as HashMap<String,String>, and the list fields default to empty
 * ArrayLists. Implementing Serializable lets the whole object go through Java serialization, since
 * every property type used here is serializable.
 */
package com.raltedor.microcanales.business

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

/**
 * Every constructor parameter has a default, so on the JVM Kotlin also generates a no-argument
 * constructor, which lets Gson build the object and then set only the keys present in the JSON. A
 * key missing from the JSON therefore leaves its default: null for the scalar and map fields, and
 * an empty list for cuePoints, textTracks, transcripts and tags. Being a data class, equals,
 * hashCode and copy cover all of these properties.
 */
data class BrightcoveInfo (
        @SerializedName("digital_master_id")
        var digitalMasterId: String? = null,
        @SerializedName("has_digital_master")
        var hasDigitalMaster: Boolean? = null,
        @SerializedName("reference_id")
        var referenceId: String? = null,
        @SerializedName("link")
        var link: String? = null,
        @SerializedName("created_at")
        var createdAt: String? = null,
        @SerializedName("description")
        var description: String? = null,
        @SerializedName("playback_rights_id")
        var playbackRightsId: String? = null,
        @SerializedName("cue_points")
        var cuePoints: ArrayList<String> = ArrayList(),
        @SerializedName("duration")
        var duration: String? = null,
        @SerializedName("geo")
        var geo: String? = null,
        @SerializedName("original_filename")
        var originalFilename: String? = null,
        @SerializedName("updated_at")
        var updatedAt: String? = null,
        @SerializedName("delivery_type")
        var deliveryType: String? = null,
        @SerializedName("text_tracks")
        var textTracks: ArrayList<String> = ArrayList(),
        @SerializedName("id")
        var id: String? = null,
        @SerializedName("projection")
        var projection: String? = null,
        @SerializedName("state")
        var state: String? = null,
        @SerializedName("published_at")
        var publishedAt: String? = null,
        @SerializedName("ad_keys")
        var adKeys: String? = null,
        @SerializedName("images")
        var images: HashMap<String,String>? = null,
        @SerializedName("transcripts")
        var transcripts: ArrayList<String> = ArrayList(),
        @SerializedName("custom_fields")
        var customFields: HashMap<String,String>? = null,
        @SerializedName("long_description")
        var longDescription: String? = null,
        @SerializedName("sharing")
        var sharing: String? = null,
        @SerializedName("created_by")
        var createdBy: HashMap<String,String>? = null,
        @SerializedName("ingestion_profile_id")
        var ingestionProfileId: String? = null,
        @SerializedName("tags")
        var tags: ArrayList<String> = ArrayList(),
        @SerializedName("schedule")
        var schedule: String? = null,
        @SerializedName("economics")
        var economics: String? = null,
        @SerializedName("account_id")
        var accountId: String? = null,
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("updated_by")
        var updatedBy: HashMap<String,String>? = null,
        @SerializedName("clip_source_video_id")
        var clipSourceVideoId: String? = null,
        @SerializedName("complete")
        var complete: Boolean? = null,
        @SerializedName("folder_id")
        var folderId: String? = null): Serializable
