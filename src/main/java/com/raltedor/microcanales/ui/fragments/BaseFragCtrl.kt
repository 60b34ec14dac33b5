/*
 * Base controller paired with a BaseFrag, receiving the callbacks that fragment forwards. Only
 * onDestroyView and onActivityResult have bodies; the other hooks are empty. @CallSuper asks each
 * override to call these base versions.
 */
package com.raltedor.microcanales.ui.fragments

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import androidx.annotation.CallSuper
import com.raltedor.microcanales.common.RequestCode
import io.reactivex.disposables.Disposable
import timber.log.Timber

abstract class BaseFragCtrl(val _view: BaseFrag, val _model: Any) {

	/**
	 * Reads the fragment's list on every access, so later additions there are seen here; the
	 * read-only List type stops the controller from adding to it.
	 */
	protected val disposables: List<Disposable?> get() = _view.disposables

	/* ***************************************************************************************************
	 * LIFECYCLE
	 * ***************************************************************************************************/
	@CallSuper
	open fun onDestroyView() {
		// Disposes the same list that BaseFrag disposes again right after this returns.
		disposables.forEach { it?.dispose() }
	}

	@CallSuper
	open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
	}

	@CallSuper
	open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// RESULT_OK is -1 and RESULT_CANCELED is 0; for example, resultCode 5 logs neither label,
		// only the request code.
		Timber.d("onActivityResult | RequestCode: ${RequestCode.fromValue(requestCode)} ${if (resultCode == RESULT_OK) "RESULT_OK" else ""} ${if (resultCode == RESULT_CANCELED) "RESULT_CANCELED" else ""}")
	}

	@CallSuper
	open fun onResume() {
	}

	@CallSuper
	open fun onPause() {
	}

	@CallSuper
	open fun onStop() {
	}

	@CallSuper
	open fun onDestroy() {
	}
}
