/*
 * Lets the user replace Constant.BASE_URL with typed text and then starts again from
 * SplashActivity.
 */
package com.sybelio.views.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.sybelio.R
import com.sybelio.utility.Constant

class UrlActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_url)
        findViewById<Button>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Blank input keeps the current base URL; SplashActivity starts either way and
                // this activity is not finished.
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.edit_txt).text.toString())) {
                    Constant.BASE_URL =
                        findViewById<EditText>(R.id.edit_txt).text.toString()
                }
                startActivity(Intent(this@UrlActivity,SplashActivity::class.java))
            }

        })

    }
}
