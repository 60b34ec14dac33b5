/*
 * Base for fragments that forwards lifecycle, permission and activity-result callbacks to a
 * BaseFragCtrl held in baseController. Subclasses must assign it before any of those callbacks
 * run. It owns the Rx disposables list, which the controller reads through a getter, plus a
 * loading dialog and an error snackbar built by initialize. In onDestroyView the controller
 * disposes the list first; then this class dismisses the dialog, disposes the list again and
 * passes itself to VolleyController.cancelRequest.
 */
package com.raltedor.microcanales.ui.fragments

import android.content.Intent
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.raltedor.microcanales.R
import com.google.android.material.snackbar.Snackbar
import com.libraries.inlacou.volleycontroller.VolleyController
import io.reactivex.disposables.Disposable

abstract class BaseFrag : Fragment() {

	var disposables: MutableList<Disposable?> = mutableListOf()
	var loadingDialog: MaterialDialog? = null
	var unknownErrorSnackbar: Snackbar? = null
	/**
	 * Every overridden callback below reads this, so reaching onResume or onDestroyView without
	 * assigning it throws UninitializedPropertyAccessException.
	 */
	protected lateinit var baseController: BaseFragCtrl

	/* ***************************************************************************************************
	 * INITIALIZATION
	 * ***************************************************************************************************/

	protected fun initialize(rootView: View) {
		val activity = this.activity
		if (activity != null) {
			// Back presses cannot dismiss this indeterminate progress dialog; it is only built
			// here, and showing it is left to callers.
			loadingDialog = MaterialDialog.Builder(activity)
				.cancelable(false)
				.progress(true, 10)
				.content(R.string.Loading)
				.build()

			// this.view is null until onCreateView has returned. Calling initialize() from inside
			// it leaves unknownErrorSnackbar null.
			val view = this.view
			if (view != null)
				unknownErrorSnackbar = Snackbar.make(view, getString(R.string.Unknown_error_happened), Snackbar.LENGTH_LONG)
		}
	}

	/* ***************************************************************************************************
	 * LIFECYCLE
	 * ***************************************************************************************************/
	@CallSuper
	override fun onDestroyView() {
		// The controller cleans up first, while the view still exists and before super tears it
		// down.
		baseController.onDestroyView()
		loadingDialog?.dismiss()
		disposables.forEach { it?.dispose() }
		VolleyController.cancelRequest(this)
		super.onDestroyView()
	}

	@CallSuper
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		baseController.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	@CallSuper
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		baseController.onActivityResult(requestCode, resultCode, data)
	}

	@CallSuper
	override fun onResume() {
		// On resume super runs before the controller; on pause, stop and destroy the controller
		// runs first, so it always sees the fragment still active.
		super.onResume()
		baseController.onResume()
	}

	@CallSuper
	override fun onPause() {
		baseController.onPause()
		super.onPause()
	}

	@CallSuper
	override fun onStop() {
		baseController.onStop()
		super.onStop()
	}

	@CallSuper
	override fun onDestroy() {
		baseController.onDestroy()
		super.onDestroy()
	}

}
