/*
 * Keeps app settings in the default SharedPreferences under the private key constants: a server
 * IP, a device UUID, access and refresh tokens, a sent flag, a registration time and a SKU list.
 * Every accessor except eraseAll reaches the preferences through AppCtrl.instance, and each read
 * falls back to a default when its key is absent. Setters write with apply(), which returns before
 * the disk write ends, while eraseAll uses commit(), which waits for it. The UUID getter writes
 * back the value it returns, and the SKU list is kept as a Gson JSON string.
 */
package com.raltedor.microcanales.general

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Calendar
import java.util.UUID
import timber.log.Timber

object SharedPrefMngr {
    private const val SHAREDPREFERENCES_IP = "SHAREDPREFERENCES_IP"
    private const val SHAREDPREFERENCES_UUID = "SHAREDPREFERENCES_UUID"
    private const val SHAREDPREFERENCES_TOKEN = "SHAREDPREFERENCES_TOKEN"
    private const val SHAREDPREFERENCES_REFRESH_TOKEN = "SHAREDPREFERENCES_REFRESH_TOKEN"
    private const val SHAREDPREFERENCES_REGISTER_DATE = "SHAREDPREFERENCES_REGISTER_DATE"
    private const val SHAREDPREFERENCES_SKU_LIST = "SHAREDPREFERENCES_SKU_LIST"
    private const val SHAREDPREFERENCES_DEVICE_SENT = "SHAREDPREFERENCES_DEVICE_SENT"

    /**
     * Removes every key, the UUID included, so the next UUID read generates and stores a new
     * identifier.
     */
    fun eraseAll(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit().clear().commit()
    }

    // IP
    var IP: String get() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(AppCtrl.instance)
        Timber.d("savedIP... ${preferences.getString(SHAREDPREFERENCES_IP, "")}")

        // The non-null default makes getString return "" for a missing key, which is what the !!
        // relies on.
        return preferences.getString(SHAREDPREFERENCES_IP, "")!!
    }

        set(value) {
        Timber.d("setIP... $value")
        val editor =
            PreferenceManager.getDefaultSharedPreferences(AppCtrl.instance).edit()
        editor.putString(SHAREDPREFERENCES_IP, value)
        editor.apply()
    }

    // UUID
    var UUID: String get() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(AppCtrl.instance)
        Timber.d("savedUUID... ${preferences.getString(SHAREDPREFERENCES_UUID, "")}")

        // The name is qualified with java.util because the property named UUID shadows the
        // imported class inside this object.
        var uuid = preferences.getString(SHAREDPREFERENCES_UUID, "")!!
        if (uuid.isEmpty()) {
            uuid = java.util.UUID.randomUUID().toString()
        }

        // This assignment goes through the setter below, so every read rewrites the key, and a
        // newly generated UUID is saved on first read and reused afterwards.
        UUID = uuid

        return uuid
    }

        set(value) {
        Timber.d("setUUID... $value")
        val editor =
            PreferenceManager.getDefaultSharedPreferences(AppCtrl.instance).edit()
        editor.putString(SHAREDPREFERENCES_UUID, value)
        editor.apply()
    }

    // Token
    fun getToken(): String {
        val preferences = PreferenceManager.getDefaultSharedPreferences(AppCtrl.instance)
        Timber.d("savedToken...")

        // Returns an empty string when no token has been stored.
        return preferences.getString(SHAREDPREFERENCES_TOKEN, "")!!
    }

    fun setToken(value: String) {
        Timber.d("setToken...")
        val editor =
            PreferenceManager.getDefaultSharedPreferences(AppCtrl.instance).edit()
        editor.putString(SHAREDPREFERENCES_TOKEN, value)
        editor.apply()
    }

    // Refresh Token
    fun getRefreshToken(): String? {
        val preferences = PreferenceManager.getDefaultSharedPreferences(AppCtrl.instance)
        Timber.d("savedRefreshToken...")

        // Passing null to setRefreshToken removes the key, after which this returns "" again
        // rather than null.
        return preferences.getString(SHAREDPREFERENCES_REFRESH_TOKEN, "")
    }

    fun setRefreshToken(value: String?) {
        Timber.d("setRefreshToken...")
        val editor =
            PreferenceManager.getDefaultSharedPreferences(AppCtrl.instance).edit()
        editor.putString(SHAREDPREFERENCES_REFRESH_TOKEN, value)
        editor.apply()
    }

    // Firebase Token Sent
    fun getFirebaseTokenSent(): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(AppCtrl.instance)
        Timber.d("savedFirebaseTokenSent... ${preferences.getBoolean(SHAREDPREFERENCES_DEVICE_SENT, false)}")

        // Stored under the DEVICE_SENT key and reads false until it is first set.
        return preferences.getBoolean(SHAREDPREFERENCES_DEVICE_SENT, false)
    }

    fun setFirebaseTokenSent(value: Boolean) {
        // Gson renders the boolean as true or false for the log line only.
        Timber.d("setFirebaseTokenSent... ${Gson().toJson(value)}")
        val editor =
            PreferenceManager.getDefaultSharedPreferences(AppCtrl.instance).edit()
        editor.putBoolean(SHAREDPREFERENCES_DEVICE_SENT, value)
        editor.apply()
    }

    // RegisterDate
    var registerDate: Calendar get() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(AppCtrl.instance)
        Timber.d("savedRegisterDate... ${preferences.getLong(SHAREDPREFERENCES_REGISTER_DATE, 0L)}")

        val cal = Calendar.getInstance()
        // A missing key yields 0 ms, so the returned Calendar holds the Unix epoch shifted into
        // the device's default time zone.
        cal.timeInMillis = preferences.getLong(SHAREDPREFERENCES_REGISTER_DATE, 0L)

        return cal
    }

        set(value) {
        Timber.d("setRegisterDate... ${Gson().toJson(value)}")
        val editor =
            PreferenceManager.getDefaultSharedPreferences(AppCtrl.instance).edit()
        // Only the millisecond instant is kept; the Calendar's time zone is lost, and the getter
        // rebuilds the value with the default zone.
        editor.putLong(SHAREDPREFERENCES_REGISTER_DATE, value.timeInMillis)
        editor.apply()
    }

    /* SkuList */
    var skuList: List<String> get() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(AppCtrl.instance)
        Timber.d("savedSkuList... ${preferences.getString(SHAREDPREFERENCES_SKU_LIST, "subscripcion_anual")}")

        val data =
            preferences.getString(SHAREDPREFERENCES_SKU_LIST, "[subscripcion_anual, mensual]")
        // Gson parses leniently, so the unquoted default text becomes the two strings
        // subscripcion_anual and mensual, and toMutableList gives the caller its own copy.
        val skuList = Gson().fromJson<List<String>>(data, object : TypeToken<List<String>>() {}.type).toMutableList()

        return skuList
    }

        set(value) {
        Timber.d("setSkuList... ${Gson().toJson(value)}")
        val editor =
            PreferenceManager.getDefaultSharedPreferences(AppCtrl.instance).edit()
        // The list is stored as a JSON array string, which is the form the getter parses back.
        editor.putString(SHAREDPREFERENCES_SKU_LIST, Gson().toJson(value))
        editor.apply()
    }
}
