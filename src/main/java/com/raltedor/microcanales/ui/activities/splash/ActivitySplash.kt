/*
 * Shows the splash layout, saves any deep-link slug, then hands control to SplashActCtrl, which
 * picks the next screen once the access check returns. Results from the entry and welcome screens
 * run the controller again without the start delay. A cancel or any other request code closes the
 * splash.
 */
package com.raltedor.microcanales.ui.activities.splash

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.util.Log

import com.raltedor.microcanales.R
import com.raltedor.microcanales.common.GenericSharedPrefMngr
import com.raltedor.microcanales.common.RequestCode
import com.raltedor.microcanales.ui.activities.BaseAct

import java.security.MessageDigest

import timber.log.Timber

class ActivitySplash : BaseAct() {
    /**
     * The lazy cast reads baseController on first use, so it must not be touched before onCreate
     * assigns it.
     */
    private val controller: SplashActCtrl  by lazy {
        baseController as SplashActCtrl
    }
    private var model = SplashActMdl()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash_screen)

        super.initialize(savedInstanceState)

        val action = intent.action
        val data = intent.data
        if (Intent.ACTION_VIEW == action && data != null) {
            // For a link ending in ".../watch/abc" the saved slug is "abc"; a link without path
            // segments saves nothing.
            data.lastPathSegment?.let {
                Timber.d("=============videoSlug: $it")
                GenericSharedPrefMngr.setStringValue(this, "videoSlug", it)
            }
        }



        // Assigned before the next line, because exec is called through the lazy controller that
        // casts this field.
        baseController = SplashActCtrl(this, model)
        // true adds a 5000 ms timer, so the splash stays up at least that long even if the access
        // check answers sooner.
        controller.exec(true)
    }

    /**
     * Hashes the first signing certificate with SHA and Base64-encodes it with flag 0 (DEFAULT,
     * which adds line breaks). It returns after the first signature. With no signatures or any
     * exception it returns "".
     */
    fun printHashKey(pContext: Context): String {
        try {
            val info = pContext.packageManager.getPackageInfo(
                pContext.packageName,
                PackageManager.GET_SIGNATURES
            )
            if (info.signatures.size > 0) {
                for (signature in info.signatures) {
                    val md = MessageDigest.getInstance("SHA")
                    md.update(signature.toByteArray())
                    val hashKey = String(Base64.encode(md.digest(), 0))
                    Log.i("", "printHashKey() Hash Key: $hashKey")
                    return hashKey
                }
            }
        } catch (e: Exception) {
        }

        return ""
    }

    /**
     * Both known request codes treat OK the same way, running the access check again with no
     * delay. Cancel leaves through onBackPressed, and any other code also closes the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (RequestCode.fromValue(requestCode)) {
            RequestCode.REQUEST_CODE_ENTER -> {
                Timber.d("REQUEST_CODE_ENTER")

                when (resultCode) {
                    RESULT_OK -> {
                        Timber.d("RESULT_OK")
                        controller.exec(false)
                    }
                    RESULT_CANCELED -> {
                        Timber.d("RESULT_CANCELED")
                        onBackPressed()
                    }
                }
            }
            RequestCode.WELCOME -> {
                Timber.d("REQUEST_CODE_ENTER")

                when (resultCode) {
                    RESULT_OK -> {
                        Timber.d("RESULT_OK")
                        controller.exec(false)
                    }
                    RESULT_CANCELED -> {
                        Timber.d("RESULT_CANCELED")
                        onBackPressed()
                    }
                }
            }

            else -> {
                onBackPressed()
            }
        }

    }

    /**
     * Only finishes this activity, so every cancel path above ends the splash.
     */
    override fun onBackPressed() {
        this.finish()
    }
}
