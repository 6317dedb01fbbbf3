/*
 * Plays one video, handed in through intent extras, in an ExoPlayer view; the source is either a
 * YouTube link resolved to a direct stream URL or a direct MP4 URL. createView reads the extras,
 * sizes the view and starts resolving the source, while onStart or onResume create the player and
 * onDestroy stops pending work and releases it. The media source is prepared asynchronously, after
 * the player and data source factory exist. The first reported video size sets desiredHeight,
 * which the fullscreen toggle, back handling and configuration changes use to restore the portrait
 * layout.
 */
package com.example.computer.starterandroid.module.player

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.util.SparseArray
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import at.huber.youtubeExtractor.VideoMeta
import at.huber.youtubeExtractor.YouTubeExtractor
import at.huber.youtubeExtractor.YtFile

import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.app.Constant
import com.example.computer.starterandroid.base.BaseActivity
import com.example.computer.starterandroid.base.mvp.BasePresenter
import com.example.computer.starterandroid.utils.DeviceUtils
import com.example.computer.starterandroid.utils.LogUtils
import com.example.computer.starterandroid.utils.loadImage
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.util.Util

import kotlinx.android.synthetic.main.activity_player.*

class PlayerActivity : BaseActivity(), View.OnClickListener, ExoPlayer.EventListener, SimpleExoPlayer.VideoListener {
    override fun getLayoutId(): Int = R.layout.activity_player
    private lateinit var window: Timeline.Window
    private var bandwidthMeter: BandwidthMeter? = null
    private var shouldAutoPlay: Boolean = false
    private var trackSelector: DefaultTrackSelector? = null
    var mediaDataSourceFactory: DataSource.Factory? = null
    var player: SimpleExoPlayer? = null
    // Volume saved just before muting, so unmuting restores the earlier level; it starts at 0
    // until the first mute.
    var lastVolume = 0f
    var muted = false
    val presenter: BasePresenter = BasePresenter()
    var youtubeSource: String? = null
    var mp4Source: String? = null

    // Held so a new extraction cancels the previous one and onDestroy can stop the pending
    // extraction.
    var threadGetLinks: YouTubeExtractor? = null
    var threadParseLink: Thread? = null
    var thumbnail: String? = ""
    // A value of -1 in videoWidth or videoHeight means no video size has arrived yet;
    // onVideoSizeChanged applies only the first size it receives.
    var videoWidth: Int = -1
    var videoHeight: Int = -1
    var screenWidth: Int = -1
    var screenHeight: Int = -1
    // Portrait height of the video view derived from the video's aspect ratio; it stays -1 until
    // onVideoSizeChanged runs.
    var desiredHeight: Int = -1
    override fun createView() {
        presenter.logEvent(Constant.ACTION_WATCH_VIDEO)
        showLoading("")
        
        youtubeSource = intent.extras?.getString(Constant.KEY_EMBED_YOUTUBE, "")
        mp4Source = intent.extras?.getString(Constant.KEY_MP4, "")
        thumbnail = intent.extras?.getString(Constant.KEY_THUMBNAIL, "")
        screenWidth = DeviceUtils.getScreenWidth(this)
        screenHeight = DeviceUtils.getScreenHeight(this)

        // Initial height before the video size is known, e.g. a 720 px wide screen gives 720 * 608
        // / 1080 = 405 px with integer division.
        vv.layoutParams.height = DeviceUtils.getScreenWidth(this) * 608 / 1080

        LogUtils.d("youtubeSource = $youtubeSource ; mp4Source = $mp4Source")
        ivThumbnailRecipe.loadImage(thumbnail.toString())
        when {
            // A non-empty YouTube extra wins over the MP4 extra; if neither is set, only the
            // loading indicator is hidden.
            youtubeSource != null && youtubeSource!!.isNotEmpty() -> {
                LogUtils.d("video link = $youtubeSource")
                threadGetLinks?.cancel(true)
                threadGetLinks = null
                threadGetLinks = object : YouTubeExtractor(this) {
                    override fun onExtractionComplete(ytFiles: SparseArray<YtFile>?, videoMeta: VideoMeta?) {
                        // With no resolved files, nothing is prepared and the thumbnail stays
                        // visible.
                        if (ytFiles == null) return

                        // Any earlier parsing thread is interrupted so only the latest extraction
                        // result prepares the player.
                        threadParseLink?.interrupt()
                        threadParseLink = null
                        threadParseLink = Thread(
                            Runnable {
                                // YouTube itags in order of preference; the first available one is played
                                val iTags = listOf(22, 18, 160, 133, 134, 135, 136, 137,  264, 266, 298, 299)
                                // Stops at the first itag present in the result, so a missing
                                // preferred format falls through to the next one in the list.
                                for (i in iTags) {
                                    val file: YtFile? = ytFiles[i]
                                    if (file != null) {
                                        val downloadUrl = file.url
                                        LogUtils.d("Link Play = $downloadUrl")

                                        val extractorsFactory = DefaultExtractorsFactory()
                                        val mediaSource = ExtractorMediaSource(
                                            Uri.parse(downloadUrl),
                                            this@PlayerActivity.mediaDataSourceFactory,
                                            extractorsFactory,
                                            null,
                                            null
                                        )
                                        // Player calls are posted to the UI thread because
                                        // ExoPlayer must be accessed from the thread it was
                                        // created on, not from this worker thread.
                                        this@PlayerActivity.runOnUiThread(Runnable {
                                            player?.prepare(mediaSource)
                                            player?.addListener(this@PlayerActivity)
                                            player?.addVideoListener(this@PlayerActivity)
                                        })
                                        break
                                    }
                                }
                            })
                        threadParseLink?.start()
                    }
                }
                threadGetLinks?.extract(youtubeSource, true, true)
            }
            mp4Source != null && mp4Source!!.isNotEmpty() -> {
                LogUtils.d("video link = $mp4Source")
                // The posted block reads player and mediaDataSourceFactory when it runs, and the
                // factory is assigned further down in createView, so this block relies on running
                // after createView has finished.
                Handler().postDelayed({
                    val extractorsFactory = DefaultExtractorsFactory()
                    val mediaSource = ExtractorMediaSource(
                        Uri.parse(this.mp4Source),
                        this.mediaDataSourceFactory,
                        extractorsFactory,
                        null,
                        null
                    )
                    player?.prepare(mediaSource)
                    player?.addListener(this)
                    player?.addVideoListener(this)
                }, 300)
            }
            else -> {
                pbLoadingVideo.visibility = View.GONE
            }
        }

        shouldAutoPlay = true
        bandwidthMeter = DefaultBandwidthMeter()
        // Both source branches read this factory later, from deferred code, so it must be set
        // before those blocks run.
        mediaDataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), bandwidthMeter as TransferListener<in DataSource>)
        window = Timeline.Window()
        // Keeps the shadow overlay's visibility in step with the playback controls.
        vv.setControllerVisibilityListener {
            ivShadow.visibility = it
        }
        btSound.setOnClickListener(this)
        btToggleScreen.setOnClickListener(this)
        btBack.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btSound -> {
                setMute()
                if (muted) btSound.setImageResource(R.drawable.ic_off_volume)
                else btSound.setImageResource(R.drawable.ic_sound)
            }
            R.id.btToggleScreen -> {
                // Portrait switches to landscape with the view at full screen height, the
                // fullscreen flag set and the toolbar hidden; otherwise it returns to portrait at
                // desiredHeight with the toolbar shown.
                if (resources.configuration.orientation == ORIENTATION_PORTRAIT) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    vv.layoutParams.height = DeviceUtils.getScreenHeight(this)
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    vToolBar.visibility = View.GONE
                } else {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    vv.layoutParams.height = desiredHeight
                    LogUtils.d("desiredHeight = $desiredHeight")
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    vToolBar.visibility = View.VISIBLE
                }
            }
            R.id.btBack -> onBackPressed()
        }
    }

    override fun onBackPressed() {
        // In landscape the first back press only returns to portrait; the activity closes only
        // when back is pressed in portrait.
        if (resources.configuration.orientation != ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            vv.layoutParams.height = desiredHeight
            LogUtils.d("desiredHeight = $desiredHeight")
        } else super.onBackPressed()
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {

    }

    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {

    }

    override fun onPlayerError(error: ExoPlaybackException?) {

    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        LogUtils.d("playbackState = $playbackState")
        if (playbackState == Player.STATE_BUFFERING) {
            showLoading("")
        } else if (playbackState == Player.STATE_ENDED) {
            // When playback ends, the player rewinds to the start and pauses instead of leaving
            // the position at the end.
            player?.seekTo(0)
            player?.playWhenReady = false
        } else if (playbackState == Player.STATE_READY) {
            // The thumbnail overlay is hidden once the player is ready to render frames.
            rlThumbnail.visibility = View.GONE
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {

    }

    override fun onPositionDiscontinuity() {

    }

    override fun onRepeatModeChanged(repeatMode: Int) {

    }

    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?) {

    }

    private fun initializePlayer() {
        vv.requestFocus()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector)
        vv.player = player
        // Restores the play/pause intent saved by releasePlayer, which is true for the first
        // player.
        player?.playWhenReady = shouldAutoPlay
    }

    private fun releasePlayer() {
        if (player != null) {
            // The current playWhenReady is saved so a player created later resumes in the same
            // play/pause state.
            shouldAutoPlay = player!!.playWhenReady
            player!!.release()
            player = null
            trackSelector = null
        }
    }

    override fun onStart() {
        super.onStart()
        // Above API M the player is created in onStart, so it exists while the activity is
        // visible.
        if (player == null && Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        // The whole condition reduces to player == null, so on any API this creates a player only
        // when none exists, including after onStart already made one.
        if (player == null && (Util.SDK_INT <= Build.VERSION_CODES.M || player == null)) {
            initializePlayer()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        LogUtils.d("onConfigurationChanged : ${newConfig?.orientation}")
        // Applies the same layout as the fullscreen toggle, so rotations that do not come from the
        // button also get matching view height, flags and toolbar visibility.
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            vv.layoutParams.height = DeviceUtils.getScreenHeight(this)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            vToolBar.visibility = View.GONE
        } else {
            vv.layoutParams.height = desiredHeight
            LogUtils.d("desiredHeight = $desiredHeight")
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            vToolBar.visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()
        vv.player.playWhenReady = false
        vv.player.playbackState
    }

    override fun onStop() {
        super.onStop()
        vv.player.playWhenReady = false
        vv.player.playbackState
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the background parsing and extraction before the player is released.
        threadParseLink?.interrupt()
        threadParseLink = null
        threadGetLinks?.cancel(true)
        threadGetLinks = null
        releasePlayer()
    }

    fun showLoading(msg: String) {
        val lp = RelativeLayout.LayoutParams(70, 70)
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        lp.topMargin = ((((DeviceUtils.getScreenWidth(this)) * 180 / 300) / 2) - 35)
    }

    fun setMute() {
        // Toggles between zero volume and the volume saved at the last mute; onClick reads muted
        // afterwards to pick the icon.
        if (muted) {
            vv.player.volume = lastVolume
            muted = false
        } else {
            lastVolume = vv.player.volume
            vv.player.volume = 0F
            muted = true
        }
    }

    override fun onRenderedFirstFrame() {

    }

    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
        LogUtils.d("pixelWidthHeightRatio = $pixelWidthHeightRatio ; width = $width ; height = $height")
        if (videoWidth == -1 || videoHeight == -1) {
            videoWidth = width
            videoHeight = height
            // Scales the screen width by the video's aspect ratio, e.g. screen width 1080 and
            // video 1280x720 give 1080 * 720 / 1280 = 607 with integer division, capped below at
            // screenHeight.
            desiredHeight = screenWidth * videoHeight / videoWidth
            if (desiredHeight >= screenHeight) desiredHeight = screenHeight
            LogUtils.d("desiredHeight = $desiredHeight")
            vv.layoutParams.height = desiredHeight
        }
    }
}
