/*
 * Reads the raw state_list resource line by line on a JobIntentService background worker. It turns
 * each comma-separated line into a StateCity and inserts the whole list into the database in a
 * single call once the file has been fully read. Work starts through EnqueueWork.enqueueWork,
 * which hands the intent to this service under a fixed job ID.
 */
package com.sybelio.views.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.sybelio.R
import com.sybelio.db.DataBase
import com.sybelio.views.model.StateCity
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Job Intent Service to run in Background and insert some state values in db
 * */
class InsertData : JobIntentService() {

    object EnqueueWork{
        fun enqueueWork(context: Context, intent: Intent){
            JobIntentService.enqueueWork(context, InsertData::class.java,9450254,intent)
        }
    }

    override fun onHandleWork(intent: Intent) {
        val dataList = ArrayList<StateCity>()

        val inputStream: InputStream = resources.openRawResource(R.raw.state_list)

        val reader = BufferedReader(InputStreamReader(inputStream))
        try {
            var line: String? = reader.readLine()
            while (line != null) {
                // columns: city at index 0, state at index 3
                val tokens: List<String> = line.split(",".toRegex()).dropLastWhile { it.isEmpty() }

                val stateCity = StateCity()
                stateCity.city = tokens[0]
                // A line with fewer than four fields throws here. The catch below only logs it,
                // and because insertion happens after the loop, nothing from the file is stored.
                stateCity.state = tokens[3]

                dataList.add(stateCity)
                line = reader.readLine()
            }

            val dataBase = DataBase.getInstance(this)
            dataBase?.addStateDao()?.insert(dataList)
        }catch (ex:Exception){
            ex.printStackTrace()
        } finally {
            reader.close()
        }
    }
}
