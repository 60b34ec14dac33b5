/*
 * Enumerates activity request codes whose int value is the ordinal, with fromValue mapping an int
 * back to its entry.
 */
package com.raltedor.microcanales.common

enum class RequestCode {
    UNKNOWN,
    CLOSE_ON_ANY,
    CLOSE_ON_RESULT_OK,
    UPDATE_ON_ANY,
    UPDATE_ON_OK,
    BACKPRESS_ON_OK,
    REQUEST_CODE_OTHER,
    REQUEST_CODE_ENTER,
    SIGN_IN,
    REQUEST_CODE_ENABLE_GPS,
    REQUEST_CODE_SELECT_LOCATION,
    REQUEST_CODE_SELECT_PICTURE,
    REQUEST_CODE_CROP,
    REQUEST_CODE_SET_NAME,
    REQUEST_CODE_ENABLE_LOCATION_PERMISSION_ON_SETTINGS_1,
    REQUEST_CODE_ENABLE_LOCATION_PERMISSION_ON_SETTINGS_2,
    ENABLE_PHONE_ON_SETTINGS,
    REQUEST_CODE_ENABLE_CONTACTS_ON_SETTINGS,
    REQUEST_CODE_ADD_FOLLOWERS,
    REQUEST_CODE_CHANGE_LANGUAGE,
    REQUEST_CODE_ENABLE_LOCATION_ON_SETTINGS,
    STOP_ON_RESULT_OK,
    REQUEST_PERMISSION_DRAW_OVER_OTHER_APP,
    LOGIN, WELCOME;

    /**
     * Because value is the ordinal, inserting or reordering entries shifts every later code; for
     * example, SIGN_IN is 8.
     */
    val value = ordinal

    companion object {
        fun fromValue(ordinal: Int): RequestCode {
            // Out-of-range ints such as -1 or 25 return UNKNOWN instead of throwing.
            return if (ordinal in 0 until RequestCode.values().size)
                RequestCode.values()[ordinal]
            else
                UNKNOWN
        }
    }

}
