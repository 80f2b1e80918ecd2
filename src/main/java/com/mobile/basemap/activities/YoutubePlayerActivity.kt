/*
 * Plays a single YouTube video, named by an intent extra, and reports the outcome to the calling
 * activity. onCreate reads the video id and an optional contest marker, ties the player view to
 * the activity lifecycle and attaches a listener. That listener loads the video once the player is
 * ready and finishes the activity when playback ends. When a marker was given, it is returned with
 * RESULT_OK. The close button and player errors both finish with RESULT_CANCELED.
 */
package com.mobile.basemap.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.mobile.basemap.R
import com.mobile.basemap.datamodel.GearDropContestMarkerModel
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.utils.BaseMapToast
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class YoutubePlayerActivity : AppCompatActivity() {
    private var mVideoId: String? = null
    private var contestMarker: GearDropContestMarkerModel? = null

    companion object {
        const val TAG = "YoutubePlayerActivity"
        const val REQUEST_CODE_YOUTUBE_PLAYER = 9000
        const val EXTRA_VIDEO_ID = "extra_video_id"
        /**
         * The same key is used to read the incoming extra and to put the marker into the result
         * intent.
         */
        const val EXTRA_CONTEST_MARKER = "extra_contest_marker"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_player)

        mVideoId = intent.getStringExtra(EXTRA_VIDEO_ID)
        // This is null when the caller passed no marker, and then the end of playback finishes
        // without setting a result.
        contestMarker = intent.getParcelableExtra(EXTRA_CONTEST_MARKER)

        val ivCrossExit = findViewById<ImageView>(R.id.ivCrossExit)
        ivCrossExit.setSafeOnClickListener { close() }
        val youTubePlayerView = findViewById<YouTubePlayerView>(R.id.youtube_player_view)
        // Registering the view as a lifecycle observer lets it react to the activity's lifecycle
        // events without manual calls.
        lifecycle.addObserver(youTubePlayerView)
        youTubePlayerView.addYouTubePlayerListener(object : YouTubePlayerListener {
            override fun onApiChange(youTubePlayer: YouTubePlayer) {

            }

            override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {

            }

            override fun onError(
                youTubePlayer: YouTubePlayer,
                error: PlayerConstants.PlayerError
            ) {
                BaseMapToast.makeText(
                    this@YoutubePlayerActivity,
                    getString(R.string.youtube_error),
                    Toast.LENGTH_SHORT
                )
                // Any player error ends the screen through close, so the caller receives
                // RESULT_CANCELED.
                close()
            }

            override fun onPlaybackQualityChange(
                youTubePlayer: YouTubePlayer,
                playbackQuality: PlayerConstants.PlaybackQuality
            ) {

            }

            override fun onPlaybackRateChange(
                youTubePlayer: YouTubePlayer,
                playbackRate: PlayerConstants.PlaybackRate
            ) {

            }

            override fun onReady(youTubePlayer: YouTubePlayer) {
                // With no video id the player stays idle until the user closes the screen.
                if (mVideoId != null)
                    // Playback starts from 0 seconds.
                    youTubePlayer.loadVideo(mVideoId!!, 0f)
            }

            override fun onStateChange(
                youTubePlayer: YouTubePlayer,
                state: PlayerConstants.PlayerState
            ) {
                // Only the ENDED state acts, so pausing or buffering keeps the activity open.
                if (state == PlayerConstants.PlayerState.ENDED) {
                    if (contestMarker == null) {
                        // No result is set here, so the caller receives the default
                        // RESULT_CANCELED.
                        finish()
                    } else {
                        // The marker is sent back unchanged as the result, so the caller can
                        // continue with it after the video has been watched.
                        val intent = Intent()
                        intent.putExtra(EXTRA_CONTEST_MARKER, contestMarker)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }

            override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {

            }

            override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {

            }

            override fun onVideoLoadedFraction(
                youTubePlayer: YouTubePlayer,
                loadedFraction: Float
            ) {

            }

        })
    }

    /**
     * Used by both the exit button and the error path, so either way of leaving gives the same
     * cancelled result.
     */
    fun close() {
        setResult(RESULT_CANCELED)
        finish()
    }

}
