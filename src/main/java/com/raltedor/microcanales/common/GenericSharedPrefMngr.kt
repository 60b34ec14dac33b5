/*
 * Reads and writes single values in the default shared preferences. It also keeps the offline
 * video list there as one JSON string under OFFLINE_VIDEOS. Writes use apply, so they are stored
 * in the background, while a read right after a write already sees the new value in memory.
 */
package com.raltedor.microcanales.common

import android.content.Context
import android.preference.PreferenceManager
import com.raltedor.microcanales.business.OfflineVideo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Values kept by key in the app's default shared preferences.
 */
object GenericSharedPrefMngr {
    private const val OFFLINE_VIDEOS = "OFFLINE_VIDEOS"

    /**
     * Returns null when the key has never been written.
     */
    fun getStringValue(context: Context, key: String): String? =
        PreferenceManager.getDefaultSharedPreferences(context).getString(key, null)

    fun setStringValue(context: Context, key: String, value: String?) =
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply()

    /**
     * Returns false when the key has never been written.
     */
    fun getBooleanValue(context: Context, key: String): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false)

    fun setBooleanValue(context: Context, key: String, value: Boolean) =
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply()

    /**
     * Decodes the whole list from JSON, and no saved list gives an empty one. The TypeToken keeps
     * the element type, so Gson builds OfflineVideo objects instead of maps.
     */
    fun getOfflineVideos(context: Context): ArrayList<OfflineVideo> =
        getStringValue(context, OFFLINE_VIDEOS)?.let {
            Gson().fromJson<ArrayList<OfflineVideo>>(it, object : TypeToken<ArrayList<OfflineVideo>>() {}.type)
        } ?: arrayListOf()

    /**
     * Replaces the whole stored list. To add or remove one video, load the list, change it and
     * save it back.
     */
    fun saveOfflineVideos(context: Context, videos: List<OfflineVideo>) =
        setStringValue(context, OFFLINE_VIDEOS, Gson().toJson(videos))
}
