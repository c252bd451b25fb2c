/*
 * Stand-in for com.google.android.youtube.player.YouTubePlayerSupportFragment of the YouTube
 * Android Player API (not served by any registry; the real one plays through the YouTube app, which
 * this machine lacks). An androidx Fragment showing an empty frame: initialize reports success at
 * once and the player records the video the caller cued, readable through getVideoId().
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private String videoId;

    private final YouTubePlayer player = new YouTubePlayer() {
        @Override
        public void cueVideo(String id) {
            videoId = id;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }

    /** The id of the video last cued, or null before any. */
    public String getVideoId() {
        return videoId;
    }
}
