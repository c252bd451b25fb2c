/*
 * Plays a single tutorial video inside a YouTubePlayerSupportFragment using the YouTube Android
 * Player API. onCreate sets up the heading and back button, then initializes the fragment with
 * this activity as its listener. On success a fixed video is cued. On failure the user gets either
 * the library's recovery dialog or a toast.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.beerbuddyup.R
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment

class VideoTutorialActivity : AppCompatActivity(), YouTubePlayer.OnInitializedListener {

    private val activity: Activity = this


    private lateinit var module_heading: TextView
  private lateinit var btn_back: ImageView
    /**
     * Request code handed to the recovery error dialog.
     */
    private val RECOVERY_DIALOG_REQUEST = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.sybelio.R.layout.activity_video_tutorial)
        // Must run before setListener, because setListener reads the lateinit btn_back that init
        // assigns.
        init()
        setListener()


        // The nullable cast means a layout without this fragment simply skips player
        // initialization.
        val fragment = supportFragmentManager
                .findFragmentById(com.sybelio.R.id.official_player_view) as YouTubePlayerSupportFragment?
        fragment?.initialize("YOUR_YOUTUBE_API_KEY", this)

    }

    private fun init() {

        module_heading = findViewById(R.id.module_heading)
        module_heading.text = activity.resources.getString(com.sybelio.R.string.video_tutorial)
        module_heading.visibility = View.VISIBLE
        btn_back = findViewById(R.id.btn_back)
        btn_back.visibility = View.VISIBLE

    }


    private fun setListener() {
        btn_back.setOnClickListener(onClickListener)
    }


    /**
     * Built as a property at construction time, so it already exists when setListener runs from
     * onCreate.
     */
    private val onClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.btn_back -> onBackPressed()
        }
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
        // A restored player keeps its previous state. Only a fresh one is cued, and cueing loads
        // the video without starting playback.
        if (!wasRestored) {

            player?.cueVideo("LAlzGsXdFW0")
        }
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider, youTubeInitializationResult: YouTubeInitializationResult) {
        // Errors the user can fix get the library's dialog, while all others only produce a long
        // toast built from the result's toString.
        if (youTubeInitializationResult.isUserRecoverableError) {
            youTubeInitializationResult.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show()
        } else {
            val errorMessage = String.format("There was an error initializing the YouTubePlayer (%1\$s)", youTubeInitializationResult.toString())
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
        }
    }


}
