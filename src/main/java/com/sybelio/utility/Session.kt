/*
 * Keeps user, device, push, version and counter values under fixed keys in the private preferences
 * file APP_PREF. getInstance builds one Session from the first context it gets and returns that
 * same instance from then on. Setters save with apply, except setBatchCount and setFriendReqCount,
 * which use commit. If the file could not be opened, getters return null and setters do nothing.
 */
package com.sybelio.utility

import android.content.Context
import android.content.SharedPreferences

class Session private constructor(ctx: Context?) {
    /**
     * These strings are the stored key names, including "varsion_name"; renaming one makes values
     * saved under the old key unreadable.
     */
    private val mLogin = "Login"
    private val mPushId = "PushId"
    private val mDeviceId = "device_id"
    private val versionName = "varsion_name"
    private val user_id = "user_id"
    private val username = "username"
    private val accessToken = "access_token"
    private val first = "first"
    private val profile_img = "profile_img"
    private val batch = "batch"
    private val friend_Request = "Request"


    private var sSharedPreferences: SharedPreferences? = null


    /**
     * With a null ctx the field stays null, and every save below silently does nothing.
     */
    init {
        if (this.sSharedPreferences == null) {
            this.sSharedPreferences = ctx?.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE)
        }
    }

    fun isKeepLoginEnable(value: Boolean?) {
        val edit = sSharedPreferences?.edit()
        // A null value throws NullPointerException, unless edit is null, because then the ?. call
        // skips evaluating its arguments.
        edit?.putBoolean(mLogin, value!!)
        edit?.apply()
    }

    fun isKeepLoginEnable(): Boolean? {
        // Returns null without a file; otherwise it returns the stored flag, or false if the flag
        // was never set.
        return if (sSharedPreferences != null) this.sSharedPreferences!!.getBoolean(mLogin, false) else null
    }

    fun savePushID(values: String?) {
        val edit = sSharedPreferences?.edit()
        edit?.putString(mPushId, values)
        edit?.apply()
    }

    val pushID: String? get() {
        return this.sSharedPreferences?.getString(mPushId, null)
    }

    fun saveDeviceId(values: String) {
        val edit = sSharedPreferences?.edit()
        edit?.putString(mDeviceId, values)
        edit?.apply()
    }

    fun getDeviceId(): String? {
        return this.sSharedPreferences?.getString(mDeviceId, null)
    }


    fun saveVersion(values: String) {
        val edit = sSharedPreferences?.edit()
        edit?.putString(versionName, values)
        edit?.apply()
    }

    fun getVersion(): String? {
        return this.sSharedPreferences?.getString(versionName, null)
    }

    fun saveUserID(values: String) {
        val edit = sSharedPreferences?.edit()
        edit?.putString(user_id, values)
        edit?.apply()
    }

    val userId: String? get() {
        // Defaults to an empty string rather than null, as profile does, so a missing id shows up
        // as empty.
        return this.sSharedPreferences?.getString(user_id, "")
    }

    fun saveUsername(values: String) {
        val edit = sSharedPreferences?.edit()
        edit?.putString(username, values)
        edit?.apply()
    }

    fun getUsername(): String? {
        return this.sSharedPreferences?.getString(username, null)
    }

    fun saveAccessToken(values: String) {
        val edit = sSharedPreferences?.edit()
        edit?.putString(accessToken, values)
        edit?.apply()
    }

    val getAccessToken: String? get() {
        return this.sSharedPreferences?.getString(accessToken, null)
    }

    /**
     * Blanks the user, token and profile strings and zeroes batch, but keeps the login, push,
     * device, version, first and friend request values. Afterwards getUsername returns an empty
     * string instead of null.
     */
    fun clearApplication() {
        val editor = sSharedPreferences?.edit()
        editor?.putInt(batch, 0)
        editor?.putString(user_id, "")
        editor?.putString(username, "")
        editor?.putString(accessToken, "")
        editor?.putString(profile_img, "")
        editor?.apply()
    }

    fun setFirst(value: Boolean) {
        val edit = sSharedPreferences?.edit()
        edit?.putBoolean(first, value)
        edit?.apply()
    }

    fun getFirst(): Boolean? {
        return this.sSharedPreferences?.getBoolean(first, false)
    }

    fun setBatch(batchCount: Int) {
        val edit = sSharedPreferences?.edit()
        edit?.putInt(batch, batchCount)
        edit?.apply()
    }

    /**
     * Same key as setBatch, but commit writes to disk before returning, while apply updates memory
     * at once and writes in the background.
     */
    fun setBatchCount(batchCount: Int) {
        val edit = sSharedPreferences?.edit()
        edit?.putInt(batch, batchCount)
        edit?.commit()
    }

    fun setFriendReqCount(batchCount: Int) {
        val edit = sSharedPreferences?.edit()
        edit?.putInt(friend_Request, batchCount)
        edit?.commit()
    }

    fun getBatch(): Int? {
        return this.sSharedPreferences?.getInt(batch, 0)
    }

    fun setFriendReq(batchCount: Int) {
        val edit = sSharedPreferences?.edit()
        edit?.putInt(friend_Request, batchCount)
        edit?.apply()
    }

    fun getFriendReq(): Int? {
        return this.sSharedPreferences?.getInt(friend_Request, 0)
    }

    fun setProfile(s: String) {
        val editor = sSharedPreferences?.edit()
        editor?.putString(profile_img, s)
        editor?.apply()
    }

    val profile: String? get() {
        return this.sSharedPreferences?.getString(profile_img, "")
    }

    companion object {
        private const val APP_PREF = "com.myap.myprefs"
        private var session: Session? = null
        /**
         * Only the first call's context matters, so a first call with null leaves the shared
         * instance without a file for good.
         */
        fun getInstance(context: Context?): Session {
            if (session == null) {
                session = Session(context)
            }
            return session as Session
        }

    }
}
