/*
 * Reads and writes one typed value per call in the private SharedPreferences file
 * Config.PREF_FILE. Each accessor calls openPref to fill the shared field, does a single get or
 * put, then sets the field back to null, so the field is non-null only inside a call. Writes use
 * commit and reach disk before the method returns. Doubles are kept as their 64-bit pattern
 * through putLong and getLong.
 */
package com.sybelio.utility

import android.content.Context
import android.content.SharedPreferences
import ui.Config

object Pref {

    private var sharedPreferences: SharedPreferences? = null

    /**
     * Must run before every use of sharedPreferences, because the other methods read it with !!
     * and null it afterwards.
     */
    fun openPref(context: Context) {
        sharedPreferences = context.getSharedPreferences(Config.PREF_FILE, Context.MODE_PRIVATE)
    }


    fun getValue(context: Context, key: String, defaultValue: String): String? {
        openPref(context)
        val keyValue = sharedPreferences!!.getString(key, defaultValue)
        sharedPreferences = null
        return keyValue
    }

    fun setValue(context: Context, key: String, value: String) {
        openPref(context)
        val editor = sharedPreferences!!.edit()
        editor.putString(key, value)
        editor.commit()
        sharedPreferences = null
    }

    /**
     * Reading a key with a different type than it was written with throws ClassCastException, for
     * example a key that was saved as a String.
     */
    fun getValue(context: Context, key: String, defaultValue: Int): Int {
        openPref(context)
        val keyValue = sharedPreferences!!.getInt(key, defaultValue)
        sharedPreferences = null

        return keyValue
    }

    fun getValue(context: Context, key: String, defaultValue: Boolean): Boolean {
        openPref(context)
        val keyValue = sharedPreferences!!.getBoolean(key, defaultValue)
        sharedPreferences = null

        return keyValue
    }

    fun getValue(context: Context, key: String, defaultValue: Double): Double {
        openPref(context)
        // The default goes through the same bit conversion, so a missing key yields defaultValue
        // exactly. A key written by the Long overload with 2L reads back here as the double whose
        // bit pattern is 2, not 2.0.
        val keyValue = sharedPreferences!!.getLong(key, java.lang.Double.doubleToLongBits(defaultValue))
        sharedPreferences = null

        return java.lang.Double.longBitsToDouble(keyValue)
    }

    fun getValue(context: Context, key: String, defaultValue: Long): Long {
        openPref(context)
        val keyValue = sharedPreferences!!.getLong(key, defaultValue)
        sharedPreferences = null

        return keyValue
    }

    fun setValue(context: Context, key: String, value: Int) {
        openPref(context)
        val editor = sharedPreferences!!.edit()
        editor.putInt(key, value)
        editor.commit()
        sharedPreferences = null
    }

    fun setValue(context: Context, key: String, value: Boolean) {
        openPref(context)
        val editor = sharedPreferences!!.edit()
        editor.putBoolean(key, value)
        editor.commit()
        sharedPreferences = null
    }

    fun setValue(context: Context, key: String, value: Double) {
        openPref(context)
        val editor = sharedPreferences!!.edit()
        editor.putLong(key, java.lang.Double.doubleToRawLongBits(value))
        editor.commit()
        sharedPreferences = null
    }

    fun setValue(context: Context, key: String, value: Long) {
        openPref(context)
        val editor = sharedPreferences!!.edit()
        editor.putLong(key, value)
        editor.commit()
        sharedPreferences = null
    }

    /**
     * Removes every key in the file and, unlike the other methods, leaves sharedPreferences set
     * afterwards.
     */
    fun clear(context: Context) {
        openPref(context)
        val editor = sharedPreferences!!.edit()
        editor.clear()
        editor.commit()
    }
}
