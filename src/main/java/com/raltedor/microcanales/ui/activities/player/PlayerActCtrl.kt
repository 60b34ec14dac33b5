/*
 * Tracks a signed-in user's viewing of one program video on the backend. On construction it calls
 * a cloud function to mark the user as watching, and it fetches the Video row that matches the
 * program's video id. On pause it reads the player's position, updates or creates the user's
 * VideoProgress row for that video, and calls a second cloud function to clear the watching mark.
 * populate seeks the player to a stored progress time. Until the asynchronous Video query fills
 * videoParseObject, a pause neither saves progress nor clears the mark.
 */
package com.raltedor.microcanales.ui.activities.player

import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.extensions.toJson
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.ui.activities.BaseActCtrl
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import timber.log.Timber

class PlayerActCtrl(val view: PlayerAct, val model: PlayerActMdl) : BaseActCtrl(view, model){
    /**
     * Filled asynchronously by the query in init and null until then; while it is null,
     * deleteActiveUserStamp does nothing.
     */
    var videoParseObject: ParseObject? = null
    var firstPlay: Boolean = true
    init {
        writeActiveUserStamp()
        val query = ParseQuery.getQuery<ParseObject>("Video")
        // The program must carry a video; the !! throws during construction otherwise.
        query.whereEqualTo("objectId", model.program.video!!.objectId)
        query.getFirstInBackground { apiVideoObject, queryError ->
            Timber.d("====videoParseObject: $apiVideoObject")
            videoParseObject = apiVideoObject
        }
    }
    fun writeActiveUserStamp() {
        // A watching stamp is sent only for a signed-in user.
        if(ParseUser.getCurrentUser() != null) {
            val hashMap = HashMap<String, Any?>()
            // A missing user objectId is sent as an empty string, not null.
            hashMap["userId"] = ParseUser.getCurrentUser().objectId ?: ""
            hashMap["installationId"] = ParseInstallation.getCurrentInstallation().objectId
            hashMap["siteId"] = AppCtrl.siteObject.objectId
            // The callback ignores both the result and any error, so a failed stamp goes
            // unnoticed.
            ParseCloud.callFunctionInBackground("updateUserWatching", hashMap, FunctionCallback<Any>() { msg, err ->
                println("-----------")
            });
        }
    }
    fun deleteActiveUserStamp() {
        // Both a user and the fetched Video row are needed, because the progress row points to
        // each of them.
        if(ParseUser.getCurrentUser() != null && videoParseObject != null) {
            val brightcoveExoPlayerVideoView = view.findViewById<BrightcoveExoPlayerVideoView>(R.id.brightCovePlayerView)
            // If the player view is not found, no progress is saved, but the watching stamp below
            // is still cleared.
            brightcoveExoPlayerVideoView?.let { brightCovePlayerView ->
                val currentTime = brightCovePlayerView.getCurrentPositionLong()

                val query = ParseQuery.getQuery<ParseObject>("VideoProgress")
                query.whereEqualTo("video", videoParseObject!!)
                query.whereEqualTo("user", ParseUser.getCurrentUser())
                // Parse reports "no matching row" as an error from getFirstInBackground, so both a
                // first-time viewer and a failed lookup lead to a new VideoProgress row.
                query.getFirstInBackground { existingProgress, queryError ->

                    if(queryError != null){
                        // No progress record could be fetched: create a new one
                        Timber.d("====VideoProgress: $existingProgress")
                        Timber.d("====VideoProgress: $queryError")
                        Timber.d("====user: " + ParseUser.getCurrentUser())
                        Timber.d("====video: $videoParseObject")
                        Timber.d("====videoDuration: " + videoParseObject!!["duration"])
                        Timber.d("====currentTime: " + currentTime)
                        println("====> $videoParseObject")
                        println("====> " + videoParseObject!!["duration"])

                        val videoProgressObject = ParseObject("VideoProgress")
                        videoProgressObject.put("user", ParseUser.getCurrentUser())
                        videoProgressObject.put("video", videoParseObject!!)
                        // videoDuration is copied only when the Video row has a duration.
                        videoParseObject!!.get("duration")?.let {
                            videoProgressObject.put("videoDuration", it)
                        }
                        videoProgressObject.put("time", currentTime)
                        videoProgressObject.saveInBackground { saveError ->
                            Timber.d("VideoProgress save error: $saveError")
                        }
                    }else {
                        // Only time is refreshed on an existing row; its stored videoDuration is
                        // left unchanged.
                        existingProgress.put("time", currentTime)
                        existingProgress.saveInBackground { saveError ->
                            saveError?.let {
                                Timber.d("VideoProgress else save error: $saveError")
                            }
                        }
                        Timber.d("====VideoProgress else: " +  existingProgress.toJson())
                        Timber.d("====VideoProgress else: $queryError")
                    }
                }
            }
            // Runs right after the progress query starts, not after it ends, so the two backend
            // calls can finish in either order.
            val hashMap = HashMap<String, Any?>()
            hashMap["userId"] = ParseUser.getCurrentUser().objectId ?: ""
            hashMap["installationId"] = ParseInstallation.getCurrentInstallation().objectId
            hashMap["siteId"] = AppCtrl.siteObject.objectId
            ParseCloud.callFunctionInBackground("deleteUserWatching", hashMap, FunctionCallback<Any>() { msg, err ->
                println("")
            });
        }
    }
    fun populate(){
        // A value of zero or less means there is no stored progress, and playback starts from the
        // beginning.
        model.videoProgressTime.let {
            if (it > 0) {
                moveToTime(it)
            }
        }
    }
    /**
     * toLong drops the fraction, for example 1234.9 seeks to 1234.
     */
    private fun moveToTime(time: Double) {
        Timber.d("moveToTime($time)")
        // The requested target is recorded even when the player view is missing and no seek
        // happens.
        model.lastTime = time
        view.findViewById<BrightcoveExoPlayerVideoView>(R.id.brightCovePlayerView)?.seekTo(time.toLong())
    }
    override fun onDestroy() {
        super.onDestroy()
    }
    /**
     * A pause is the point at which progress is saved and the watching stamp is removed.
     */
    fun onVideoPause() {
        deleteActiveUserStamp()
    }
}
