package com.sybelio.db

import android.content.ContentValues
import com.sybelio.views.model.StateCity

/**
 * Reads and writes the (city, state) table. The queries are small enough to run on the UI
 * thread, where the pickers call them.
 */
class StateDao internal constructor(private val dataBase: DataBase) {

    /**
     * Adds every row in one transaction, so readers see all of them or none.
     */
    fun insert(list: List<StateCity>) {
        val db = dataBase.writableDatabase
        db.beginTransaction()
        try {
            val values = ContentValues()
            for (row in list) {
                values.clear()
                values.put(CITY, row.city)
                values.put(STATE, row.state)
                db.insert(TABLE, null, values)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Every state once, in alphabetical order.
     */
    fun state(): List<String>? {
        return query("SELECT DISTINCT $STATE FROM $TABLE WHERE $STATE IS NOT NULL ORDER BY $STATE", null)
    }

    /**
     * The cities of one state, each once, in alphabetical order.
     */
    fun city(state: String): List<String>? {
        return query("SELECT DISTINCT $CITY FROM $TABLE WHERE $STATE = ? AND $CITY IS NOT NULL ORDER BY $CITY", arrayOf(state))
    }

    private fun query(sql: String, args: Array<String>?): List<String> {
        val list = ArrayList<String>()
        dataBase.readableDatabase.rawQuery(sql, args).use { cursor ->
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0))
            }
        }
        return list
    }

    companion object {
        const val TABLE = "state_city"
        const val CITY = "city"
        const val STATE = "state"
    }
}
