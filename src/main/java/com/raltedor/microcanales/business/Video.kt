/*
 * Holds one video's metadata as read by Gson: plain and DRM DASH and HLS stream addresses, poster,
 * access level and Brightcove details, made Serializable for Java serialization.
 */
package com.raltedor.microcanales.business

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Java serialization of a Video also writes brightCoveInfo, so that object's class must be
 * Serializable whenever the field is non-null.
 */
data class Video(

    val objectId: String = "",
    val id: String = "",

    @SerializedName("created_at")
    val createdAt: Long? = null,
    val status: String = "",
    val dash: String = "",
    val dash_DRM: String = "",
    val drm: Boolean = false,
    val hls: String = "",
    val hls_DRM: String = "",
    val poster: String = "",
    val master_file_name: String = "",
    val video_source: String = "",
    val key: String = "",
    val access: String? = "public",
    var brightCoveInfo: BrightcoveInfo? = BrightcoveInfo()
) : Serializable
