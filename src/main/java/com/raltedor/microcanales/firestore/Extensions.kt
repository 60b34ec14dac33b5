/*
 * Helpers for Firestore document references and for checking whether Google Cast can be used. The
 * path extensions resolve a slash-separated path against the default Firestore instance. The Cast
 * check passes only when Play services reports SUCCESS and the shared CastContext also loads.
 */
package com.raltedor.microcanales.firestore

import android.content.Context
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore

/**
 * @param String String field path Example: brands/amc/channels/amc
 * @return DocumentReference from current collection
 */
fun String.toDocRef(): DocumentReference = FirebaseFirestore.getInstance().document(this)
fun String.asDocRef(): DocumentReference = FirebaseFirestore.getInstance().document(this)

/**
 * Return true if Google API client and Cast Context is available/supported
 *
 */
fun Context.isCastApiAvailable(): Boolean {
    // isGooglePlayServicesAvailable returns SUCCESS only when Play services is installed, enabled
    // and up to date.
    val hasGoogleServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
    // The result is unused; any exception here returns false even when Play services are
    // available.
    try {
        CastContext.getSharedInstance(this)
    } catch (e: Exception) {
        e.printStackTrace()
        return false
    }
    return hasGoogleServices
}
