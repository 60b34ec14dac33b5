/*
 * Wraps Android runtime permission requests and sorts each permission into granted, deniable
 * again, or blocked. askForPermission stores a shared-preference flag before requesting.
 * getPermissionStatus reads that flag back, because the platform offers no rationale both before
 * the first request and after the user chooses not to be asked again.
 */
package com.raltedor.microcanales.common

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtils {

    fun askForPermission(activity: Activity, permission: Permission) {
        // The flag key is the permission string plus _asked, so both CALL_PHONE entries share one
        // flag.
        GenericSharedPrefMngr.setBooleanValue(activity, permission.permission + "_asked", true)
        ActivityCompat.requestPermissions(activity,
            arrayOf(permission.permission),
            permission.requestCode)
    }

    fun getPermissionStatus(activity: Activity, permission: Permission): Response {
        return if (ContextCompat.checkSelfPermission(activity, permission.permission)
            != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.permission))
                Response.DENIED
            else {
                // No rationale after an earlier request means further requests will not prompt, so
                // BLOCKED; never asked yields DENIED.
                if (GenericSharedPrefMngr.getBooleanValue(activity, permission.permission + "_asked")) {
                    Response.BLOCKED
                } else {
                    Response.DENIED
                }
            }
        } else {
            Response.GRANTED
        }
    }

    enum class Permission(
        val permission: String,
        val requestCode: Int
    ) {
        /**
         * Both call entries request the same permission under different request codes, so the
         * result callback can tell which request answered.
         */
        CALL_PHONE1(android.Manifest.permission.CALL_PHONE, 253),
        CALL_PHONE2(android.Manifest.permission.CALL_PHONE, 252),
        ACCESS_FINE_LOCATION(android.Manifest.permission.ACCESS_FINE_LOCATION, 251),
        WRITE_EXTERNAL_STORAGE(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 250),
        READ_CONTACTS(android.Manifest.permission.READ_CONTACTS, 249);
    }

    enum class Response { BLOCKED, DENIED, GRANTED }
}
