/*
 * Base of the screen controllers: it takes the activity and its model, and BaseAct forwards the
 * activity's lifecycle callbacks to it. By default each hook does nothing except log activity
 * results. Subclasses override the hooks and call super, as @CallSuper requires.
 */
package com.raltedor.microcanales.ui.activities

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import androidx.annotation.CallSuper
import com.raltedor.microcanales.common.RequestCode
import io.reactivex.disposables.Disposable
import timber.log.Timber

/**
 * _model is typed Any, so nothing here checks its type.
 */
abstract class BaseActCtrl(val _view: BaseAct, val _model: Any) {

	/**
	 * The activity's own list, so what a controller adds is disposed with the activity.
	 */
	protected val disposables: MutableList<Disposable?> get() = _view.disposables

	/* ***************************************************************************************************
	 * LIFECYCLE
	 * ***************************************************************************************************/
	@CallSuper
	open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Logs the request code's name from RequestCode.fromValue, followed by RESULT_OK or
		// RESULT_CANCELED. Any other result code leaves both of those parts empty.
		Timber.d("onActivityResult | RequestCode: ${RequestCode.fromValue(requestCode)} ${if (resultCode == RESULT_OK) "RESULT_OK" else ""} ${if (resultCode == RESULT_CANCELED) "RESULT_CANCELED" else ""}")
	}

	@CallSuper
	open fun onResume() {
	}

	@CallSuper
	open fun onPause() {
	}

	@CallSuper
	open fun onDestroy() {
	}
}
