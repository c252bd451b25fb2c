package com.sybelio.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import ui.Config

/**
 * The app's local database: one table of (city, state) rows, filled once by InsertData from
 * raw/state_list and read by the state and city pickers.
 */
class DataBase private constructor(context: Context) :
    SQLiteOpenHelper(context, Config.DB_NAME, null, VERSION) {

    private val stateDao = StateDao(this)

    fun addStateDao(): StateDao = stateDao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE " + StateDao.TABLE + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    StateDao.CITY + " TEXT, " +
                    StateDao.STATE + " TEXT)"
        )
        db.execSQL("CREATE INDEX state_index ON " + StateDao.TABLE + " (" + StateDao.STATE + ")")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        private const val VERSION = 1

        @Volatile
        private var instance: DataBase? = null

        /**
         * The one instance per process, built on the application context.
         */
        fun getInstance(context: Context): DataBase? {
            return instance ?: synchronized(this) {
                instance ?: DataBase(context.applicationContext).also { instance = it }
            }
        }
    }
}
