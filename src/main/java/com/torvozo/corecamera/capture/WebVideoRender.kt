/*
 * Plays the video that a web page loads in an ExoPlayer and draws it on a GL surface filter placed
 * over the attached web view, with a black quad behind it. Video URLs come from two places: GET
 * requests of the attached web view, passed through onRequest and getResourceType, and JavaScript
 * events posted to playerEvent and playerSeeked. Both paths lead to setPlayingVideo, which builds
 * an HLS, progressive or DASH source and prepares it through ensurePreparedMediaSource. Once
 * initGlFilter has run, a main-thread loop calls updateViewState every 30 ms to letterbox the
 * video inside the web view's rectangle, and its result decides whether drawFilter draws. The
 * player listeners update videoContentSize and isLiveVideo and handle ad and live-window recovery;
 * all of this state is shared through the single object.
 */
package com.torvozo.corecamera.capture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.util.SizeF
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView

import com.torvozo.util.Pog
import com.torvozo.util.Time
import com.torvozo.util.UnityApplication
import com.torvozo.util.approximately
import com.torvozo.util.asPercentOf
import com.torvozo.util.rectF
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.video.VideoListener
import com.dralanix.uniwebview.ChangedWebViewListener

import com.dralanix.uniwebview.UniWebView
import app.webview.callbacks.AuthDialogHost
import ld.ImageObjectFilterRender
import d.n.a.d.b.d.f.c.SurfaceFilterRender

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import kotlin.math.min

/**
 * A singleton, so the player, the attached web view and the current source are shared by every
 * caller for the life of the process; the init block builds the player and registers for web view
 * changes when the object is first touched.
 */
object WebVideoRender : SurfaceFilterRender(), ChangedWebViewListener.WebViewReplacer, AuthDialogHost.RequestListener {
    private const val TAG = "WebVideoRender"

    /**
     * Selects which ExoPlayer media source setPlayingVideo builds; Ignored means the URL is never
     * played.
     */
    enum class ResourceType {
        HlsPlaylist,
        ProgressiveVideo,
        DashManifest,
        Ignored
    }

    /**
     * Handle of the position-update loop started in initGlFilter; it is cancelled before a new
     * loop starts and again in release.
     */
    private var updateRect: Job? = null
    /**
     * Black quad drawn behind the video; updateViewState sizes it to the web view (or the whole
     * screen when fullscreen), and the loop in initGlFilter shows or hides it.
     */
    private var blackBackground = ImageObjectFilterRender()
    private var attachedWebView: UniWebView? = null
    /**
     * Set only through webViewFullscreenChange, and only for the attached web view; when true, the
     * video is fitted to the whole decor view instead of the web view.
     */
    private var isWebPlayerFullscreen = false
    /**
     * Starts true, so the first live timeline also jumps to the live edge; onTimelineChanged
     * clears it after that jump, and non-live seeks in playerSeeked set it again.
     */
    private var didSeekToTime = true
    private var isLiveVideo = false
    /**
     * Rebuilt in replaceWebView with the web view's user agent, so HTTP video requests use the
     * same user agent as the page.
     */
    private var httpDataSourceFactory = DefaultHttpDataSourceFactory("Android", null)
    private val fileDataSourceFactory by lazy { DefaultDataSourceFactory(UnityApplication.unityActivity, "Android") }
    /**
     * Kept after removePlayingVideo so that a later "play" or seek can prepare it again; only
     * "clear", the YouTube path, the forget timeout and a new setPlayingVideo replace it.
     */
    private var currentMediaSource: MediaSource? = null
    /**
     * 1x1 means no video size is known yet; shouldSkipDrawing does not draw while the width is
     * still about 1.
     */
    private var videoContentSize = SizeF(1f, 1f)
    /**
     * Fits innerSize inside outerRect, keeping its aspect ratio, and centres it. Example: an outer
     * 1000x500 at (0,0) and an inner 1920x1080 give ratios 0.521 and 0.463; the smaller one wins,
     * so the result is 888.9x500 and starts at left 55.6.
     */
    private fun calculateCenterRect(outerRect: RectF, innerSize: SizeF): RectF {
        val outerSize = SizeF(outerRect.width(), outerRect.height())

        val ratio = min(
            outerSize.width / innerSize.width,
            outerSize.height / innerSize.height
        )

        val resultSize = SizeF(
            ratio * innerSize.width,
            ratio * innerSize.height
        )
        // xd is the whole horizontal slack and is halved where it is used; yd is halved here
        // already. Both end up as equal margins on each side.
        val xd = outerRect.width() - resultSize.width
        val yd = (outerRect.height() - resultSize.height) / 2
        val r = RectF(outerRect.left + xd / 2.0f, outerRect.top + yd, outerRect.left + xd / 2.0f + resultSize.width, outerRect.top + yd + resultSize.height)
        return r
    }
    /**
     * Passed to FullscreenChangeHook in init; events from any other web view are ignored, so a
     * stale view cannot switch the layout.
     */
    private val webViewFullscreenChange: (UniWebView, Boolean) -> Unit = {webView, isFullscreen ->
        if (webView == attachedWebView) {
            isWebPlayerFullscreen = isFullscreen
        }
    }
    private val videoPlayer: SimpleExoPlayer
    init {
        val globalContext = UnityApplication.unityActivity

        val trackSelector = DefaultTrackSelector(globalContext)
        // Prefers tracks at most 480 pixels high; if no track fits, the selector may still choose
        // one that exceeds the limit rather than play nothing.
        trackSelector.setParameters(
                DefaultTrackSelector.ParametersBuilder(globalContext)
                        .setMaxVideoSize(Int.MAX_VALUE, 480)
                        .setExceedVideoConstraintsIfNecessary(true)
        )

        // Min and max buffer are both 50 seconds, so the player tries to keep a steady 50 seconds
        // loaded.
        val minDurationMs = 50 * 1000
        val maxDurationMs = 50 * 1000

        // playback starts or resumes once 1 second is buffered
        val bufferForPlaybackMs = 1 * 1000
        val bufferForPlaybackAfterRebufferMs = 1 * 1000
        val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(minDurationMs, maxDurationMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs)
                .build()

        val renderersFactory = OverrideRenderersFactory(globalContext)

        videoPlayer = SimpleExoPlayer.Builder(globalContext, renderersFactory)
                .setLoadControl(loadControl)
                .setTrackSelector(trackSelector)
                .build()

        // Only the size callback does work; the other two overrides are empty bodies required by
        // the interface.
        videoPlayer.addVideoListener(object : VideoListener {
            override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
                Pog.i(TAG, "onVideoSizeChanged( width: $width, height: $height, unappliedRotationDegrees: $unappliedRotationDegrees, pixelWidthHeightRatio: $pixelWidthHeightRatio )")
                // Stores the display size, with anamorphic pixels widened. Example: 720x480 with a
                // pixel ratio of 1.185 becomes about 853x480, which calculateCenterRect then
                // letterboxes.
                videoContentSize = SizeF(width * pixelWidthHeightRatio, height.toFloat())
            }

            override fun onSurfaceSizeChanged(width: Int, height: Int) {
            }

            override fun onRenderedFirstFrame() {
            }
        })

        videoPlayer.addListener(object : Player.EventListener {
            private fun getUnderlyingException(error: ExoPlaybackException): Throwable {
                return when (error.type) {
                    ExoPlaybackException.TYPE_SOURCE -> error.sourceException
                    ExoPlaybackException.TYPE_RENDERER -> error.rendererException
                    ExoPlaybackException.TYPE_UNEXPECTED -> error.unexpectedException
                    else -> error
                }
            }
            // Walks the whole cause chain of a source error, because the BehindLiveWindowException
            // can be wrapped inside other exceptions.
            private fun isBehindLiveWindow(error: ExoPlaybackException): Boolean {
                if (error.type != ExoPlaybackException.TYPE_SOURCE) {
                    return false
                }
                var cause: Throwable? = error.sourceException
                while (cause != null) {
                    if (cause is BehindLiveWindowException) {
                        return true
                    }
                    cause = cause.cause
                }
                return false
            }

            @Player.State
            private var previousPlaybackState = Player.STATE_IDLE
            fun playbackStateString(playbackState: Int): String {
                return when (playbackState) {
                    Player.STATE_IDLE -> "STATE_IDLE"
                    Player.STATE_BUFFERING -> "STATE_BUFFERING"
                    Player.STATE_READY -> "STATE_READY"
                    Player.STATE_ENDED -> "STATE_ENDED"
                    else -> "unknown"
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                Pog.i(TAG, "onPlaybackStateChanged ${playbackStateString(previousPlaybackState)} -> ${playbackStateString(playbackState)}")
                previousPlaybackState = playbackState
            }

            // When playback falls behind a live window, the same source is set and prepared again
            // and then jumps to the live edge, instead of the error being logged.
            override fun onPlayerError(error: ExoPlaybackException) {
                if (isBehindLiveWindow(error)) {
                    if (currentMediaSource != null) {
                        videoPlayer.setMediaSource(currentMediaSource!!)
                        videoPlayer.prepare()
                        videoPlayer.seekToDefaultPosition()
                    }
                    return
                }

                // http 404s are not logged
                val underlyingException = getUnderlyingException(error)
                // Searches the cause chain for a "Response code: 404" message, so a 404 anywhere
                // in the chain suppresses the log.
                var current: Throwable? = underlyingException
                while (current != null) {
                    if (current.message?.contains("Response code: 404") == true) {
                        return
                    }
                    current = current.cause
                }

                Pog.e(TAG, underlyingException)
            }

            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                // Each timeline change while Unity is reading pushes the deadline 30 * 1000
                // Time.uptime units ahead. Once a change arrives after the deadline with reading
                // off, the source is dropped. forgetContentAt starts at Long.MAX_VALUE, so nothing
                // is forgotten until reading has been seen at least once.
                if (WebContentPublic.unityIsReading) {
                    forgetContentAt = Time.uptime() + 30 * 1000
                } else {
                    if (Time.uptime() >= forgetContentAt) {
                        Pog.i(TAG, "WebContentPublic.unityIsReading was false for too long, forgetting video content source")
                        currentMediaSource = null
                        removePlayingVideo()
                    }
                }

                val hlsManifest = videoPlayer.currentManifest as? HlsManifest
                val dashManifest = videoPlayer.currentManifest as? DashManifest

                // HLS is treated as live only with no end tag and a playlist type that is neither
                // VOD (1) nor EVENT (2); DASH uses the manifest's dynamic flag; other sources
                // count as not live.
                val isLive = if (hlsManifest != null) {
                    val playlist = hlsManifest.mediaPlaylist
                    val isVod = playlist.playlistType == 1
                    val isEvent = playlist.playlistType == 2
                    !playlist.hasEndTag && !isEvent && !isVod
                } else if (dashManifest != null) {
                    dashManifest.dynamic
                } else {
                    false
                }

                isLiveVideo = isLive
                // Runs once after each flagged seek: a timeline that turns out to be live resets
                // any seek position back to the live edge.
                if (isLiveVideo && didSeekToTime) {
                    Pog.i(TAG, "onTimelineChanged, isLiveVideo && didSeekToTime -> seekToDefaultPosition()", "(fixes bad seek)")
                    didSeekToTime = false
                    videoPlayer.seekToDefaultPosition()
                }

                // The advert is tracked by media id. When the stitched-ad tags vanish from the
                // playlist of the same item, the player jumps to the live edge; if the item
                // changed, the state is only cleared.
                if (isLive && hlsManifest != null) {
                    val containsAdMedtadata = hlsManifest.mediaPlaylist.tags.any {
                        it.startsWith("#EXT-X-DATERANGE:ID=\"stitched-ad")
                    }

                    // stitched advert tags in the playlist mark an advert; once they are gone, jump back to the live edge
                    val exoplayer = videoPlayer
                    val currentMediaItem = exoplayer.currentMediaItem
                    val exoMediaId = currentMediaItem?.mediaId

                    if (containsAdMedtadata) {
                        if (playingTwitchAdvertForMediaId != exoMediaId) {
                            playingTwitchAdvertForMediaId = exoMediaId
                            Pog.i(TAG, "advert started playing for exoplayer media item $exoMediaId")
                        }
                    } else {
                        val advertMediaId = playingTwitchAdvertForMediaId
                        if (advertMediaId != null) {
                            if (advertMediaId == exoMediaId) {
                                Pog.i(TAG, "advert finished, seek to live edge")
                                exoplayer.seekToDefaultPosition()
                            } else {
                                Pog.i(TAG, "advert gone because media item changed")
                            }

                            playingTwitchAdvertForMediaId = null
                        }
                    }
                }
            }
            // Media id of the item that is showing stitched-ad tags, or null while no advert is
            // tracked.
            private var playingTwitchAdvertForMediaId: String? = null

            private var forgetContentAt = Long.MAX_VALUE
        })

        // The player itself is silent; muting is handled elsewhere through WebAudioCapture in
        // playerEvent.
        videoPlayer.volume = 0f

        d.a.a.FullscreenChangeHook.listener = webViewFullscreenChange
        // If adding this object as a listener succeeds and a web view is already current, it is
        // attached at once, so a view created before this object is not missed.
        if (ChangedWebViewListener.listeners.add(this)) {
            val currentWebView = ChangedWebViewListener.currentWebView?.get()
            if (currentWebView != null) {
                replaceWebView(currentWebView)
            }
        }
    }

    /**
     * Shows the filter and prepares currentMediaSource, but only when the player is idle. Calling
     * it while a source is already loading or playing changes nothing but the alpha.
     */
    fun ensurePreparedMediaSource() {
        setAlpha(1.0f)
        val source = currentMediaSource
        if (source != null) {
            val player = videoPlayer
            if (player.playbackState == Player.STATE_IDLE) {
                // Live status is cleared here and set again by onTimelineChanged once the new
                // source's manifest is known.
                isLiveVideo = false
                player.setMediaSource(source)
                player.prepare()
                WebContentPublic.INSTANCE.hasActiveVideo = true
            }
        }
    }

    /**
     * Classifies a request from the page. Only pages whose host ends with "twitch.tv" can give a
     * playable type. Example: a path containing ".m3u8" and "channel/hls/" gives HlsPlaylist; a
     * path ending in ".mp4" gives ProgressiveVideo. Every other case, including file pages,
     * returns Ignored.
     */
    fun getResourceType(pageUrl: String, request: WebResourceRequest): ResourceType {
        // called for every resource the page requests; only video resources are of interest
        val url = request.url
        val pageUri = Uri.parse(pageUrl)
        val pageHost = pageUri.host

        if (pageHost != null) {
            val isPageTwitchDotTV = pageHost.endsWith("twitch.tv")

            val urlPath = url.path

            if (urlPath != null) {
                if (isPageTwitchDotTV) {
                    if (urlPath.contains(".m3u8") && (urlPath.contains("channel/hls/") || urlPath.contains("vod/"))) {
                        return WebVideoRender.ResourceType.HlsPlaylist
                    } else if (urlPath.endsWith(".mp4")) {
                        return WebVideoRender.ResourceType.ProgressiveVideo
                    }
                } else if (isFile(pageUri)) {
                    return WebVideoRender.ResourceType.Ignored
                }
            }
        }
        return WebVideoRender.ResourceType.Ignored
    }

    private fun isFile(url: Uri): Boolean {
        return url.scheme == "file"
    }

    /**
     * stop(true) resets the player to idle and drops its media. currentMediaSource is left as it
     * is, so callers that want it gone clear it themselves.
     */
    fun removePlayingVideo() {
        videoPlayer.stop(true)
        setAlpha(0f)
        WebContentPublic.INSTANCE.hasActiveVideo = false
    }

    /**
     * Starts playback of a new URL. It returns early for Ignored, while Unity is not reading
     * (after stopping the player), and when the media id matches the current source, so repeated
     * requests for the same playlist do not restart it.
     */
    fun setPlayingVideo(videoUrl: Uri, type: WebVideoRender.ResourceType) {
        if (type == WebVideoRender.ResourceType.Ignored) {
            Pog.w(TAG, "ignored resource type passed to setPlayingVideo $videoUrl")
            return
        }
        if (!WebContentPublic.unityIsReading) {
            videoPlayer.stop(true)
            return
        }

        val mediaItem = MediaItem.fromUri(videoUrl)
        if (currentMediaSource?.mediaItem?.mediaId == mediaItem.mediaId) {
            // this media is already the current source
            return
        }

        val urlString =
                if (isFile(videoUrl)) "file called ${videoUrl.lastPathSegment}"
                else "at ${videoUrl.encodedAuthority} ${videoUrl.path}"
        Pog.i(TAG, "setPlayingVideo to $type $urlString")

        // File URIs, including local replays that onRequest maps to files, need the file-capable
        // factory; everything else goes through the HTTP factory with the page's user agent.
        val factory: DataSource.Factory = if (isFile(videoUrl)) fileDataSourceFactory else httpDataSourceFactory

        val source: MediaSource = when (type) {
            WebVideoRender.ResourceType.HlsPlaylist -> {
                HlsMediaSource.Factory(factory)
                        .setAllowChunklessPreparation(true)
                        .createMediaSource(mediaItem)
            }
            WebVideoRender.ResourceType.ProgressiveVideo -> {
                ProgressiveMediaSource.Factory(factory)
                        .createMediaSource(mediaItem)
            }
            // Live DASH plays 25 seconds behind the live edge; the true argument makes this delay
            // override the one in the manifest.
            WebVideoRender.ResourceType.DashManifest -> {
                DashMediaSource.Factory(factory)
                        .setLivePresentationDelayMs(25000L, true)
                        .createMediaSource(mediaItem)
            }
            else -> throw IllegalArgumentException("coder mistake: new resource type ${type.name} not implemented yet")
        }

        currentMediaSource = source
        // stop(true) puts the player into the idle state, which ensurePreparedMediaSource requires
        // before it will prepare the new source.
        videoPlayer.stop(true)
        ensurePreparedMediaSource()
    }

    /**
     * Returns true while no video size is known yet or while the web view or its parent is not
     * visible. A parent that is not a View counts as GONE.
     */
    private fun shouldSkipDrawing(view: WebView): Boolean {
        if (videoContentSize.width.approximately(1f)) {
            return true
        }

        // View.VISIBLE is 0, so the OR of both flags stays 0 only when the parent and the view are
        // both visible; INVISIBLE or GONE on either side makes the result non-zero.
        val effectiveVisibility = view.parent.run {this as? View }.let {
            val softwareVisibility = it?.visibility ?: View.GONE
            softwareVisibility or view.visibility
        }

        return effectiveVisibility != View.VISIBLE
    }

    /**
     * Positions the video and the black quad as shares of the decor view size, and returns whether
     * anything should be drawn. It returns false with no attached view, a hidden view, or a view
     * not yet laid out; the loop in initGlFilter stores the result in shouldDraw.
     */
    fun updateViewState(): Boolean {
        val view = attachedWebView
        if (view != null) {
            val fullRect: RectF

            val activity = UnityApplication.unityActivity
            val decorView = activity.window.decorView

            if (isWebPlayerFullscreen) {
                fullRect = rectF(0f, 0f, decorView.width.toFloat(), decorView.height.toFloat())
            } else {
                val invisible = shouldSkipDrawing(view)
                if (invisible) {
                    return false
                }

                if (view.width == 0 || view.height == 0) {
                    // before view gets a size, it is zero size and at (0,0). wait for it.
                    return false
                }

                val webViewLocation = IntArray(2)
                view.getLocationInWindow(webViewLocation)

                // The window location from getLocationInWindow gives the top-left corner, and the
                // view's width and height give the size.
                fullRect = rectF(webViewLocation[0].toFloat(), webViewLocation[1].toFloat(), view.width.toFloat(), view.height.toFloat())
            }
            // The video keeps its aspect ratio inside fullRect, so bars appear on two sides, and
            // the black quad covers them.
            val contentRect = calculateCenterRect(fullRect, videoContentSize)

            val percentage = contentRect.asPercentOf(decorView.width.toFloat(), decorView.height.toFloat())
            setScale(percentage.width(), percentage.height())
            setPosition(
                    percentage.left,
                    percentage.top)

            // Fullscreen uses scale 100 at position 0, the same units asPercentOf produces for the
            // whole decor view.
            if (isWebPlayerFullscreen) {
                blackBackground.setScale(100f, 100f)
                blackBackground.setPosition(0f, 0f)
            } else {
                val fullPercentage = fullRect.asPercentOf(decorView.width.toFloat(), decorView.height.toFloat())
                blackBackground.setScale(fullPercentage.width(), fullPercentage.height())
                blackBackground.setPosition(
                        fullPercentage.left,
                        fullPercentage.top)
            }
            return true
        }
        return false
    }

    /**
     * Written by the update loop every 30 ms and read by drawFilter; it starts true, so frames
     * draw before the loop's first pass.
     */
    private var shouldDraw = true
    override  fun drawFilter() {
        if (shouldDraw) {
            super.drawFilter()
        }
    }

    /**
     * After the GL filter exists, its surface is handed to the player on the UI thread, and the
     * position-update loop is (re)started.
     */
    override fun initGlFilter(context: Context?) {
        super.initGlFilter(context)

        UnityApplication.unityActivity.runOnUiThread {
            videoPlayer.setVideoSurface(surface)
        }

        // Cancelling first keeps two loops from running if initGlFilter is called again.
        updateRect?.cancel()
        updateRect = GlobalScope.launch(Dispatchers.Main) {
            while (isActive) {
                shouldDraw = updateViewState()

                if (shouldDraw) {
                    blackBackground.setAlpha(1f)
                } else {
                    blackBackground.setAlpha(0f)
                }

                delay(30)
            }
        }
    }

    /**
     * Only GET requests from the attached web view are classified; everything else returns at
     * once.
     */
    override fun onRequest(view: WebView, request: WebResourceRequest) {
        val attached = attachedWebView ?: return
        if (view != attached) {
            // only requests of the attached web view are handled
            return
        }

        if (request.method != "GET") {
            return
        }

        // view.url is read inside a main-dispatcher coroutine, because WebView methods are meant
        // to be called on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            val pageUrl = view.url ?: return@launch
            val type = getResourceType(pageUrl, request)
            var requestUrl = request.url

            // A request that maps to a local replay file is played from that file, which also
            // selects the file data source in setPlayingVideo.
            val file = LocalReplaysFileProvider.Companion.tryGetFileForHttpUri(requestUrl)

            if (file != null) {
                requestUrl = Uri.fromFile(file)
            }

            if (type != WebVideoRender.ResourceType.Ignored) {
                setPlayingVideo(requestUrl, type)
            }
        }
    }

    fun pauseVideo() {
        videoPlayer.playWhenReady = false
    }

    /**
     * Called from page JavaScript as android_VideoPlayerEvents.playerEvent("kind|data"). Each
     * event is handled on the main thread, and unknown kinds are ignored.
     */
    @JavascriptInterface
    fun playerEvent(data: String) {
        // Only the first '|' splits, so data may contain further '|' characters. Example:
        // "setVideoSource|a|b" gives kind "setVideoSource" and data "a|b"; a call without '|' has
        // null data.
        val parts = data.split('|', limit = 2)
        val eventKind = parts[0]
        val eventData = parts.getOrNull(1)

        GlobalScope.launch(Dispatchers.Main) {
            when (eventKind) {
                "setVideoSource" -> {
                    if (eventData.isNullOrEmpty()) {
                        Pog.w(TAG, "empty eventData for 'setVideoSource' js event")
                        return@launch
                    }

                    Pog.i(TAG, "setVideoSource", eventData)

                    try {
                        // a leading slash means a local file path
                        val videoSource = if (eventData.startsWith("/")) {
                            Uri.parse("file://$eventData")
                        } else {
                            Uri.parse(eventData)
                        }

                        val mediaType = getResourceType(videoSource)

                        setPlayingVideo(videoSource, mediaType)
                    } catch (e: Throwable) {
                        Pog.w(TAG, e)
                        removePlayingVideo()
                    }
                }

                "setVideoSourceYoutube" -> {
                    if (eventData == null) {
                        Pog.e(TAG, "js sent setVideoSourceYoutube event with no event data!")
                        return@launch
                    }

                    // The old video is stopped and forgotten before the lookup, so a failed lookup
                    // does not leave the previous video playing.
                    removePlayingVideo()

                    Pog.i(TAG, "setVideoSourceYoutube|${eventData}")
                    videoPlayer.playWhenReady = false
                    currentMediaSource = null

                    try {
                        // The returned pair holds the playable URI and its resource type, passed
                        // straight to setPlayingVideo.
                        val url = Helpers.fetchYoutubeVideoSource(eventData)
                        setPlayingVideo(url.first, url.second)
                    } catch (e: Throwable) {
                        Pog.w(TAG, e, "youtube video id is $eventData")
                        removePlayingVideo()
                    }
                }

                "muted" -> {
                    Pog.i(TAG, "muted")
                    WebAudioCapture.INSTANCE.setMuted(true)
                }

                "unmuted" -> {
                    WebAudioCapture.INSTANCE.setMuted(false)
                    Pog.i(TAG, "unmuted")
                }

                "playing" -> {
                    Pog.i(TAG, "playing")
                    videoPlayer.playWhenReady = true
                }

                "play" -> {
                    Pog.i(TAG, "play")
                    videoPlayer.playWhenReady = true

                    // Unlike "playing", this also prepares the source again if the player went
                    // idle; for live video it then jumps back to the live edge.
                    ensurePreparedMediaSource()

                    if (isLiveVideo) {
                        videoPlayer.seekToDefaultPosition()
                    }
                }

                "pause" -> {
                    Pog.i(TAG, "pause")
                    videoPlayer.playWhenReady = false
                }

                "clear" -> {
                    Pog.d(TAG, "clear", eventData)
                    // Unlike removePlayingVideo alone, this also forgets the source, so a later
                    // "play" has nothing to prepare.
                    removePlayingVideo()
                    currentMediaSource = null
                    videoPlayer.playWhenReady = false
                }

                "unexpectedError" -> {
                    Pog.e(TAG, "js unexpectedError: ${eventData ?: "(unknown error)"}")
                }
            }
        }
    }

    /**
     * The page reports a seek in seconds. For live video, any seek goes to the live edge instead.
     */
    @JavascriptInterface
    fun playerSeeked(newCurrentTime: Float) {
        GlobalScope.launch(Dispatchers.Main) {
            if (isLiveVideo) {
                Pog.i(TAG, "playerSeeked to the live edge")
                videoPlayer.seekToDefaultPosition()
            } else {
                Pog.i(TAG, "playerSeeked to $newCurrentTime")
                // Seconds become milliseconds. Example: 12.5 becomes 12500. didSeekToTime lets the
                // next live timeline fall back to the live edge.
                videoPlayer.seekTo((newCurrentTime * 1000).toLong())
                didSeekToTime = true
            }
            videoPlayer.playWhenReady = true
            ensurePreparedMediaSource()
        }
    }

    /**
     * Stops the update loop and detaches the player from the surface before the filter releases
     * its GL resources.
     */
    override fun release() {
        updateRect?.cancel()
        UnityApplication.unityActivity.runOnUiThread {
            videoPlayer.clearVideoSurface()
        }
        super.release()
    }

    /**
     * A non-null view becomes the attached view: this object receives its requests, the
     * interceptor is installed, the user agent and surface are set, and the JS bridge is
     * registered. Null detaches the current view and stops the video.
     */
    override fun replaceWebView(webView: UniWebView?) {
        if (webView != null) {
            Pog.i(TAG, "attaching to $webView")
            attachedWebView = webView
            webView.uniWebViewClient.requestListener = this
            if (WebContentPublic.loadReplaysSecretToken == "") {
                Pog.e(TAG, "WebContentPublic.loadReplaysSecretToken must be set before replacing the media web view.")
            }
            // The token is read at attach time, so it has to be set before the web view is
            // replaced; an empty token is only logged.
            webView.uniWebViewClient.interceptor = DisableTwitchPrefetch(LocalReplaysFileProvider(WebContentPublic.loadReplaysSecretToken))

            httpDataSourceFactory = DefaultHttpDataSourceFactory(webView.settings.userAgentString, null)
            videoPlayer.setVideoSurface(surface)
            webView.addJavascriptInterface(this, "android_VideoPlayerEvents")
        } else {
            Pog.i(TAG, "detaching from ${attachedWebView}")
            videoPlayer.clearVideoSurface()

            attachedWebView?.uniWebViewClient?.requestListener = null
            attachedWebView?.uniWebViewClient?.interceptor = null
            removePlayingVideo()
            attachedWebView?.removeJavascriptInterface("android_VideoPlayerEvents")
            attachedWebView = null
        }
    }

    /**
     * Gives the background a 1x1 black image; unless the player is fullscreen it starts hidden,
     * and the update loop sets its alpha after that.
     */
    fun setupBlackBackground(): ImageObjectFilterRender {
        val background = blackBackground
        background.setImage(Bitmap.createBitmap(intArrayOf(Color.BLACK), 1, 1, Bitmap.Config.ARGB_8888))
        if (!isWebPlayerFullscreen) {
            background.setAlpha(0f)
        }
        return background
    }

    /**
     * Classifies a URL from a JS event by the end of its path alone: ".m3u8" is HLS, ".flv" and
     * ".mp4" are progressive, and anything else, or a null path, is Ignored.
     */
    fun getResourceType(url: Uri): ResourceType {
        val urlPath = url.path
        val urlPath0 = urlPath
        if (urlPath0 != null) {
            return when {
                urlPath0.endsWith(".m3u8") -> ResourceType.HlsPlaylist
                urlPath0.endsWith(".flv") -> ResourceType.ProgressiveVideo
                urlPath0.endsWith(".mp4") -> ResourceType.ProgressiveVideo
                else -> ResourceType.Ignored
            }
        }
        return ResourceType.Ignored
    }
}
