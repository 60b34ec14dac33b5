/*
 * Every screen extends this class and pairs it with a BaseActCtrl subclass, to which it forwards
 * activity results, resume, pause and destroy. The disposables list is shared with the controller,
 * which reads it through _view, so subscriptions from either side are disposed together in
 * onDestroy. initialize builds the loading dialog, and a subclass that overrides it without
 * calling super leaves loadingDialog null.
 */
package com.raltedor.microcanales.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.raltedor.microcanales.R
import io.reactivex.disposables.Disposable

/**
 * Base of every screen: holds the screen's controller, its Rx subscriptions and the loading dialog,
 * and forwards the lifecycle to the controller.
 */
abstract class BaseAct : AppCompatActivity() {

	var disposables: MutableList<Disposable?> = mutableListOf()
	var loadingDialog: MaterialDialog? = null
	/**
	 * Subclasses must assign this before onResume or any other callback below runs. A screen that
	 * finishes in onCreate without one gets only onDestroy, which then skips the controller.
	 */
	lateinit var baseController: BaseActCtrl

	/* ***************************************************************************************************
	 * INITIALIZATION
	 * ***************************************************************************************************/

	open fun initialize(savedInstanceState: Bundle?) {
		// The progress is indeterminate (true), and the dialog is not cancelable, so the back
		// button cannot dismiss it.
		loadingDialog = MaterialDialog.Builder(this)
			.cancelable(false)
			.progress(true, 10)
			.content(R.string.Loading)
			.build()
	}

	/* ***************************************************************************************************
	 * LIFECYCLE
	 * ***************************************************************************************************/
	@CallSuper
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		baseController.onActivityResult(requestCode, resultCode, data)
	}

	@CallSuper
	override fun onResume() {
		super.onResume()
		baseController.onResume()
	}

	@CallSuper
	override fun onPause() {
		// The controller pauses before the activity does, the reverse of onResume, where it
		// resumes after.
		baseController.onPause()
		super.onPause()
	}

	@CallSuper
	override fun onDestroy() {
		if (::baseController.isInitialized) baseController.onDestroy()
		// Dismissing here keeps a dialog that is still showing from leaking the destroyed window.
		loadingDialog?.dismiss()
		// Null entries are skipped, and disposing a subscription that is already disposed does
		// nothing.
		disposables.forEach { it?.dispose() }
		super.onDestroy()
	}
}
