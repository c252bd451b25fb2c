/*
 * Holds shared app constants in a companion object: result codes, timeouts, a list limit, a log
 * tag, storage paths, preference keys and the database name.
 */
package ui

import android.content.Context
import android.os.Environment

class Config {

    companion object {
        val API_FAIL = 1
        /**
         * Must be assigned before any read, or Kotlin throws UninitializedPropertyAccessException.
         */
        lateinit var context: Context

        val API_SUCCESS = 0
        val TIMEOUT_SOCKET = 100000

        val OTPTime = (10000).toLong()

        val limit_listCount = 50

        val TAG = "SybeLioUp"
        /**
         * Computed once, on first companion access; DIR_USERDATA and DIR_LOG extend this path.
         */
        val APP_HOME = Environment.getExternalStorageDirectory().path + "/SybeLioUp"
        val DIR_USERDATA = APP_HOME + "/userdata"
        val DIR_LOG = APP_HOME + "/log"
        val PREF_FILE = "SybeLioUp_PREF"
        val PREF_IS_FIRST_ITEM = "PREF_IS_FIRST_ITEM"

        val DB_NAME = "SybeLioUp.db"
    }

}
