/*
 * Drives a program detail screen. On creation it loads the program's Content and Video records
 * from Parse in the background, then labels the play button from the user's saved VideoProgress
 * and the list button from the shared favorites in AppCtrl. A play tap sends logged-out users to
 * login. Otherwise it waits for the UserSubscription check by polling isVerified, then asks the
 * isUserAllowedToWatch cloud function before opening the player or the resume screen. currentTime,
 * filled by updatePlayStatus, picks between those two screens, and favorite, set by checkMyList,
 * decides whether a list tap adds or removes. isVerified only turns true after a
 * checkSubscriptionStatus reply, so that check must have been started (restartData does so) before
 * a play tap can get past the waiting dialog.
 */
package com.raltedor.microcanales.ui.activities.videodetail

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import androidx.core.app.ShareCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raltedor.microcanales.R
import com.raltedor.microcanales.adapters.rv.ChannelRvAdapter
import com.raltedor.microcanales.business.Program
import com.raltedor.microcanales.common.RequestCode
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.ui.activities.BaseActCtrl
import com.raltedor.microcanales.ui.activities.continueplaying.ContinuePlayingAct
import com.raltedor.microcanales.ui.activities.continueplaying.ContinuePlayingActMdl
import com.raltedor.microcanales.ui.activities.login.password.EnterPasswordAct
import com.raltedor.microcanales.ui.activities.login.password.EnterPasswordActMdl
import com.raltedor.microcanales.ui.activities.player.PlayerAct
import com.raltedor.microcanales.ui.activities.player.PlayerActMdl
import com.inlacou.exinput.utils.extensions.setDrawableLeft
import com.parse.FunctionCallback
import com.parse.GetCallback
import com.parse.ParseCloud
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.SaveCallback

import java.util.Date

import timber.log.Timber

class VideoDetailActCtrl(val view: VideoDetailAct, val model: VideoDetailActMdl): BaseActCtrl(view, model) {
	/**
	 * Fraction of the duration at or above which progress counts as finished. For example, 0.92 or
	 * more shows the replay label instead of continue.
	 */
	private val COMPLETED = 0.92
	private var layoutManager: LinearLayoutManager? = null
	private var adapter: ChannelRvAdapter? = null

	var programParseObject: ParseObject? = null
	var videoParseObject: ParseObject? = null
	/**
	 * Saved position in seconds. A value of 0.0 means no progress, which sends launchPlayer to the
	 * player from the start.
	 */
	private var currentTime: Double = 0.0
	private var isSubscribed: Boolean = false
	private var favorite: Boolean = false
	/**
	 * Set true once any UserSubscription reply arrives, found or not; onPlayClick waits on it.
	 */
	private var isVerified: Boolean = false
	/**
	 * Assigned by showDialog before the polling runnable can dismiss it.
	 */
	private lateinit var dialog: AlertDialog
	private lateinit var runnable: Runnable

	/**
	 * Both queries run at the same time, and only the Content reply triggers the play-status and
	 * list checks, so those read whatever videoParseObject holds at that moment.
	 */
	init {
		initRelated()
		if (model.item.video != null) {
			val query = ParseQuery.getQuery<ParseObject>("Video")
			query.whereEqualTo("objectId", model.item.video.objectId)
			// The error is ignored, so a failed lookup leaves videoParseObject null.
			query.getFirstInBackground(GetCallback { parseObject, e ->
				Timber.d("====videoParseObject: $parseObject")
				videoParseObject = parseObject
			})
		}

		val query = ParseQuery.getQuery<ParseObject>("Content")
		query.whereEqualTo("objectId", model.item.objectId)
		query.getFirstInBackground(GetCallback { parseObject, e ->
			Timber.d("====programParseObject: $parseObject")
			programParseObject = parseObject
			updatePlayStatus()
			checkMyList()
		})
	}

	fun restartData() {
		isVerified = false
		isSubscribed = false

		checkSubscriptionStatus()
	}

	fun checkSubscriptionStatus() {
		isSubscribed = false

		val query = ParseQuery.getQuery<ParseObject>("UserSubscription")
		query.whereEqualTo("site", AppCtrl.siteObject)
		query.whereEqualTo("isActive", true)
		// With no current user the user filter is skipped, so any active subscription on the site
		// can match.
		if (ParseUser.getCurrentUser() != null) {
			query.whereEqualTo("user", ParseUser.getCurrentUser())
		}

		// Only subscriptions whose start-to-end window contains the current moment count; for
		// example, a start of yesterday and an end of tomorrow matches.
		query.whereLessThanOrEqualTo("startDate", Date())
		query.whereGreaterThanOrEqualTo("endDate", Date())
		query.getFirstInBackground(GetCallback { parseObject, e ->
			isVerified = true
			if (parseObject != null) {
				isSubscribed = true
			} else {
				isSubscribed = false
			}
		})
	}

	private fun checkSimultaneousPlaying() {
		// Anonymous users skip the cloud check and go straight to the player.
		if (ParseUser.getCurrentUser() != null) {

			val params = HashMap<String, String>()
			params["userId"] = ParseUser.getCurrentUser().objectId
			params["siteId"] = AppCtrl.siteObject.objectId
			params["installationId"] = ParseInstallation.getCurrentInstallation().objectId
			ParseCloud.callFunctionInBackground("isUserAllowedToWatch", params, FunctionCallback<HashMap<String, Any>> { result, e ->
				Timber.d("====PLAY RESULT: " + result)
				// Playback is refused on an error or on an explicit allowedToWatch false; a null
				// result or a missing key lets it through.
				if (e == null && (result == null || !result.containsKey("allowedToWatch") || result["allowedToWatch"] != false)) {
					launchPlayer(model.item)
				} else {
					val dialogBuilder = AlertDialog.Builder(view)
					val text = view.getResources().getString(R.string.activeUserWarning)
					val color = ForegroundColorSpan(view.getResources().getColor(R.color.red_text))
					val spannable = SpannableStringBuilder(text)
					spannable.setSpan(color, 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
					dialogBuilder.setTitle(spannable)
					dialogBuilder.setMessage(view.getResources().getString(R.string.activeUserWarningDesc))
					dialogBuilder.setPositiveButton(view.getResources().getString(R.string.Accept),
						{ dialog, whichButton ->
							dialog.dismiss()
						})
					dialogBuilder.show()
				}
			})

		} else {
			launchPlayer(model.item)
		}
	}

	private fun checkMyList() {
		// Compares by objectId, so a separately fetched copy of the same Content counts as listed.
		if (AppCtrl.favoritesArray.any { it.objectId == programParseObject?.objectId }) {
			favorite = true
			paintRemoveFromListButton()
		} else {
			favorite = false
			paintAddToListButton()
		}
	}

	private fun paintRemoveFromListButton() {
		// Both paint methods set the same label text; only the left drawable shows the state.
		view.findViewById<TextView>(R.id.tvList).text = view.getString(R.string.mi_lista)
		view.findViewById<TextView>(R.id.tvList).setDrawableLeft(view.resources.getDrawable(R.drawable.added))
	}

	private fun paintAddToListButton() {
		view.findViewById<TextView>(R.id.tvList).text = view.getString(R.string.mi_lista)
		view.findViewById<TextView>(R.id.tvList).setDrawableLeft(view.resources.getDrawable(R.drawable.add2))
	}

	private fun initRelated() {
		layoutManager = LinearLayoutManager(view, LinearLayoutManager.VERTICAL, false);
		view.findViewById<RecyclerView>(R.id.rvChannels)?.layoutManager = layoutManager
		view.findViewById<RecyclerView>(R.id.rvChannels)?.isNestedScrollingEnabled = false
		view.findViewById<RecyclerView>(R.id.rvChannels)?.isVerticalFadingEdgeEnabled = false
		view.findViewById<RecyclerView>(R.id.rvChannels)?.isHorizontalFadingEdgeEnabled = false
	}

	fun onListClick() {
		// A tap before the Content record has loaded does nothing.
		if (programParseObject == null) return
		if (!favorite) {
			AppCtrl.favoritesArray.add(programParseObject!!)
			paintRemoveFromListButton()
		} else {
			// Removing by objectId drops every matching entry, duplicates included.
			AppCtrl.favoritesArray.removeAll { it.objectId == programParseObject!!.objectId }
			paintAddToListButton()
		}
		favorite = !favorite

		// The whole array is written back and saved. A failed save is only logged, and the local
		// list stays changed.
		AppCtrl.favoritesObject.put("contents", AppCtrl.favoritesArray)
		AppCtrl.favoritesObject.saveInBackground(SaveCallback {
			if (it != null) {
				Timber.d("save favorites AppCtrl error: "+it.toString())
			}
		})
	}

	fun updatePlayStatus() {
		val query = ParseQuery.getQuery<ParseObject>("VideoProgress")
		// The Content's own video pointer, for the Video query may not have answered yet.
		query.whereEqualTo("video", videoParseObject ?: programParseObject?.getParseObject("video"))
		query.whereEqualTo("user", ParseUser.getCurrentUser())
		query.getFirstInBackground(GetCallback { videoProgressObject, e ->
			currentTime = if (videoProgressObject != null && videoProgressObject.getDouble("time") != 0.0) videoProgressObject.getDouble("time") / 1000 else 0.0

			if (currentTime > 0) {
				// For example, a time of 552000 gives 552, and a videoDuration of 600 gives 0.92,
				// which is not below COMPLETED, so the label offers a replay.
				view.findViewById<TextView>(R.id.txtPlayButton).text = if ((currentTime / videoProgressObject.getDouble("videoDuration")) < COMPLETED) view.resources.getText(R.string.Continue) else view.resources.getText(R.string.watchReplay)
			} else {
				view.findViewById<TextView>(R.id.txtPlayButton).text = view.resources.getText(R.string.watchNow)
			}
		})
	}

	private fun launchPlayer(program: Program) {
		if (ParseUser.getCurrentUser() != null) {
			// Logged-in users with saved progress go to the resume screen instead of starting
			// over.
			if (currentTime == 0.0) {
				PlayerAct.navigate(view, PlayerActMdl(program))
			} else {
				// currentTime is multiplied by 1000 here, reversing the division in
				// updatePlayStatus.
				ContinuePlayingAct.navigate(view, ContinuePlayingActMdl(model.item, currentTime * 1000))
			}
		} else {
			PlayerAct.navigate(view, PlayerActMdl(program))
		}
	}

	private fun launchDetail(program: Program) {
		VideoDetailAct.navigate(view, null, VideoDetailActMdl(program))
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		val code = RequestCode.fromValue(requestCode)
		when (code) {
			RequestCode.LOGIN -> {
				if (resultCode == Activity.RESULT_OK) {
					// A successful login re-enters onPlayClick, which now passes the user check.
					onPlayClick()
				}
			}
			else -> Unit
	}
	}

	fun onPlayClick() {
		Timber.d("====ParseUser.getCurrentUser(): " + ParseUser.getCurrentUser())
		if (ParseUser.getCurrentUser() == null) {
			EnterPasswordAct.navigate(view as Activity, EnterPasswordActMdl(EnterPasswordActMdl.Mode.LOGIN, ""))
		} else {
			if (!isVerified) {

				// The dialog cannot be cancelled, so only the polling runnable closes it once the
				// check answers.
				showDialog()

				// poll every 500 ms until the subscription check is verified
				runnable = Runnable {
					if (isVerified) {
						dialog.dismiss()
						checkSimultaneousPlaying()
					} else {
						// Each retry reposts the same runnable on a new Handler bound to the
						// current thread's looper, 500 ms later.
						val handler = Handler()
						handler.postDelayed(runnable, 500)
					}
				}

				val handler = Handler()
				handler.postDelayed(runnable, 500)

			} else {
				if (isSubscribed) {
					checkSimultaneousPlaying()
				} else {
					checkSimultaneousPlaying()
				}
			}
		}
	}

	private fun showDialog() {
		val dialogBuilder = AlertDialog.Builder(view)
		val color = ForegroundColorSpan(view.getResources().getColor(R.color.red_text))
		val spannable = SpannableStringBuilder("Verificando subscripción")
		// 24 is the length of the title, so the red span covers all of it.
		spannable.setSpan(color, 0, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		val inflater = view.layoutInflater
		dialogBuilder.setView(inflater.inflate(R.layout.view_progress, null))
		dialogBuilder.setTitle(spannable)
		dialogBuilder.setCancelable(false)
		dialog = dialogBuilder.create()
		dialog.show()
	}

	/**
	 * Chooses by access. A "subscription" or "registered" video needs a logged-in user and
	 * otherwise opens login; any other value goes to the cloud check. A program without a video
	 * does nothing.
	 */
	private fun startPlaying() {
		if (model.item.video != null) {
			Timber.d("====model.item.video.access: "+model.item.video.access)
			if (model.item.video.access == "subscription") {
				if (ParseUser.getCurrentUser() != null) {
					checkSimultaneousPlaying()
				} else {
					EnterPasswordAct.navigate(view as Activity, EnterPasswordActMdl(EnterPasswordActMdl.Mode.LOGIN, ""))
				}
			} else if (model.item.video.access == "registered") {
				if (ParseUser.getCurrentUser() == null) {
					EnterPasswordAct.navigate(view as Activity, EnterPasswordActMdl(EnterPasswordActMdl.Mode.LOGIN, ""))
				} else {
					checkSimultaneousPlaying()
				}
			} else {
				checkSimultaneousPlaying()
			}
		}
	}

	fun onShareClick() {
		// Opens the system share chooser with a plain-text program link built from the item's
		// slug.
		ShareCompat.IntentBuilder.from(view)
			.setType("text/plain")
			.setChooserTitle("Compartir URL")
			.setText("https://videoportal.example/programs/" + model.item.slug)
			.startChooser();
	}

}
