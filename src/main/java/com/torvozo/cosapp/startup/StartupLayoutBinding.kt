/*
 * Builds the startup screen's view tree in code and animates its loading bar. The constructor
 * fills a ConstraintLayout with one of two backdrops: a 16:9 background video with black side bars
 * over either a black fill or a picture, or a still picture beside a patch notes image. It then
 * stacks two copies of the loading bar image, an end cap and a percentage label, all placed by
 * guidelines. LoadingBarController animates the drawable level of the real bar from
 * setLoadingProgress and of the second bar from the timed steps of setFakeLoadingProgress. Both
 * update listeners share currentProgress, currentProgressFake and fakeActive, which decide which
 * bar is shown and which one moves the label and cap. prepareLoadingBarView fades in the second
 * bar and the label, which otherwise stay at alpha 0, and puts both bars at the lowest visible
 * level.
 */
package com.torvozo.cosapp.startup

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.doOnAttach
import androidx.core.view.doOnDetach
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import coil.load
import com.torvozo.cosapp.R
import com.torvozo.util.Maf
import com.torvozo.util.setVisible
import kotlinx.coroutines.launch
import splitties.dimensions.dip
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.add
import splitties.views.dsl.core.existingOrNewId
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.view
import video.VideoPlayer
import java.util.Locale

/**
 * Holds references to all key views we created for the startup screen.
 */
class StartupLayoutBinding(activity: ComponentActivity, useBlackBackground: Boolean, useVideo: Boolean) {
    /**
     * Created before the views below are assigned; its methods read those views only when they are
     * called, so any call made after construction finds them set.
     */
    val loading = LoadingBarController()

    /**
     * The root gets no id of its own; it and its children get ids on demand through
     * existingOrNewId when a constraint refers to them. Force dark is turned off on API 29 and up,
     * so the system does not recolour the startup artwork.
     */
    val root: ConstraintLayout = ConstraintLayout(activity).apply {
        id = View.NO_ID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isForceDarkAllowed = false
        }
    }

    /**
     * Only some layouts create the nullable views: the background picture is null with the black
     * video backdrop, and the player and both black bars are null without video. Each val is
     * assigned exactly once in the branches of init.
     */
    val mainBackground: ImageView?
    val videoPlayer: VideoPlayer?
    val rightblackbar: View?
    val leftblackbar: View?
    val guideline: Guideline
    /**
     * Both bar views use the same drawable and the same layout params, so they overlap exactly;
     * loadingImgView shows real progress and loadingImgViewFake the timed progress.
     */
    val loadingImgView: ImageView
    val loadingImgViewFake: ImageView
    val loadingBarEndCap: ImageView
    val loadingText: TextView


    init {
        // With video, the layers are an optional full-screen picture, the video centred at 16:9,
        // and black bars filling the space beside the video.
        if (useVideo) {
            if (useBlackBackground) {
                root.setBackgroundColor(Color.BLACK)
                mainBackground = null
            } else {
                mainBackground = root.add(root.imageView {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    // the image is only loaded once the view is attached
                    doOnAttach {
                        load(R.drawable.game_startup_small) {
                            placeholder(R.drawable.game_startup_small_placeholder)
                        }
                    }
                }, root.lParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ))
            }

            // The overlay alpha and colour handed to VideoPlayer depend only on the
            // black-background choice: alpha 1.0 with black and 0.55 otherwise.
            var alphanumber = if(useBlackBackground) {
                1.0f
            } else {
                0.55f
            }

            var backgroundColor = 0;
            if(useBlackBackground) {
                backgroundColor = 0x23C509
            } else {
                backgroundColor = 0x00FF00
            }

            //create instance of background video player
            videoPlayer = VideoPlayer(
                activity, VideoPlayer.Overlay(
                    backgroundColor,
                    alphanumber
                )
            )
            //push the background image behind the video once its first frame renders
            if (mainBackground != null) {
                // The picture starts in front of the video because of the insertion order below;
                // on the first frame its z drops to -1, and since ViewGroup draws children in z
                // order, the video then shows over it.
                videoPlayer.onFirstFrameWillRender = {
                    // Need to run on next message to ensure z changes have been applied already.
                    root.handler.post {
                        mainBackground.z = -1f
                    }
                }
            }

            // Width and height 0 let the constraints size the bar, from the video's end edge to
            // the root's end edge. existingOrNewId gives the player an id here even though it is
            // added to root only further down.
            rightblackbar = root.add(root.view<View> {
                setBackgroundColor(Color.BLACK)
            }, root.lParams(0, 0) {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    startToEnd = videoPlayer.existingOrNewId
                    endToEnd = root.existingOrNewId
            })

            // Mirrors the right bar, from the root's start edge to the video's start edge.
            leftblackbar = root.add(root.view<View> {
                setBackgroundColor(Color.BLACK)
            }, root.lParams(0, 0) {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = root.existingOrNewId
                endToStart = videoPlayer.existingOrNewId
            })

            //set video player size and position
            val params = root.lParams(
                0,
                0
            ) {
                // The width is at most 1280 dp within the screen and the height comes from this
                // ratio, e.g. 720 dp when the full width fits.
                dimensionRatio = "1.7778"// 16:9
                // Constrained to all four parent edges, so the video is centred. For example, on a
                // 2000 dp wide screen the video is at most 1280 dp wide, which leaves 360 dp of
                // black bar on each side.
                matchConstraintMaxWidth = root.dip(1280)
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }

            // the video goes below the background image, if there is one
            if (mainBackground != null) {
                // Inserting at the picture's index puts the video before it in child order, so the
                // picture draws on top until its z is lowered. check throws IllegalStateException
                // if the picture is missing from root.
                val index = root.indexOfChild(mainBackground)
                check(index != -1) { "Value passed in beforeChild is not a child of the ViewGroup!" }
                root.addView(videoPlayer, index, params)
            } else {
                // With a black background there is no picture, so the video is simply appended.
                root.addView(videoPlayer, params)
            }

        } else {
            // Without video, a full-screen picture loads on attach, and a patch notes image fills
            // the strip left of a vertical guideline at 26% of the width.
            mainBackground = root.add(root.imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
                doOnAttach {
                    load(R.drawable.wide_screenshot) {
                        placeholder(R.drawable.game_startup_small_placeholder)
                    }
                }
            }, root.lParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))

            val leftSideGuideline = root.createGuideline(
                begin = -1,
                end = -1,
                percent = 0.26f,
                vertical = true
            )

            // No reference to the patch notes view is kept; it is fitted inside the strip with
            // margins on the top, bottom and left.
            root.add(root.imageView {
                scaleType = ImageView.ScaleType.FIT_CENTER
                doOnAttach {
                    load(R.drawable.patch_notes)
                }
            }, root.lParams(0, 0) {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                rightToRight = leftSideGuideline.existingOrNewId
                topMargin = root.dip(32)
                bottomMargin = root.dip(24)
                leftMargin = root.dip(16)
            })

            videoPlayer = null
            rightblackbar = null
            leftblackbar = null
        }

        // Sets the top of the loading bar area as a fraction of the height: 0.85 with video,
        // otherwise 0.7 with a black background and 0.6 without. For example, on a 1000 px tall
        // screen with no video and no black background, the area starts at 600 px.
        guideline = root.createGuideline(
            percent = if (useVideo) 0.85f else if (useBlackBackground) 0.7f else 0.6f,
            vertical = false
        )

        // The bars span the 30% and 70% vertical guidelines, so they take 40% of the width, e.g.
        // 800 px on a 2000 px wide screen.
        val leftGuideline = root.createGuideline(
            begin = -1,
            end = -1,
            percent = 0.30f,
            vertical = true
        )
        val rightGuideline = root.createGuideline(
            begin = -1,
            end = -1,
            percent = 0.70f,
            vertical = true
        )

        // The real bar starts fully opaque, while its fake copy starts at alpha 0 until
        // prepareLoadingBarView fades it in.
        loadingImgView = root.add(root.imageView {
            alpha = 1f
            setImageResource(R.drawable.best_layer)
        }, loadingBarLayoutParams(leftGuideline, rightGuideline, guideline))


        loadingImgViewFake = root.add(root.imageView {
            alpha = 0f
            setImageResource(R.drawable.best_layer)
        }, loadingBarLayoutParams(leftGuideline, rightGuideline, guideline))

        // The cap is anchored only to the fake bar's left edge, with the right constraint unset,
        // and slides along via translationX. Both bars share a position, so this also lines it up
        // with the real bar. It stays hidden until ensureCapCorrectHeight first sizes it.
        loadingBarEndCap = root.add(root.imageView {
            setImageResource(R.drawable.best_layer_end_cap)
            setVisible(false)
        }, root.lParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ) {
            val fakeBarId = loadingImgViewFake.existingOrNewId
            topToTop = fakeBarId
            leftToLeft = fakeBarId
            bottomToBottom = fakeBarId
            rightToRight = ConstraintLayout.LayoutParams.UNSET
        })
        // Must come after loadingImgView and loadingBarEndCap are assigned, since it reads both.
        ensureCapCorrectHeight(activity)

        // The label is constrained to every edge of the real bar, so it sits centred over both
        // bars; it starts transparent and reading 0%.
        loadingText = root.add(root.textView {
            alpha = 0f
            setShadowLayer(
                1.6f,
                4f,
                2f,
                Color.BLACK
            )
            text = "0%"
            setTextColor(Color.WHITE)
            textSize = 15f
        }, root.lParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ) {
            val barId = loadingImgView.existingOrNewId
            topToTop = barId
            leftToLeft = barId
            bottomToBottom = barId
            rightToRight = barId
        })
    }

    /**
     * These three methods forward to the controller, so callers need not go through loading.
     */
    fun prepareLoadingBarView() {
        loading.prepareLoadingBarView()
    }

    fun setFakeLoadingProgress(handler: Handler) {
        loading.setFakeLoadingProgress(handler)
    }

    fun setLoadingProgress(progress: Float) {
        loading.setLoadingProgress(progress)
    }

    /**
     * Animates each bar through its drawable level, an Int from 0 to 10000. Progress 0..1 is
     * rescaled into 0.03..0.97 of that range before it is applied.
     */
    inner class LoadingBarController() {
        private val minimumDrawableProgress = 0.03f

        /**
         * Decides which bar is shown and which listener updates the label and cap.
         * setFakeLoadingProgress and the fake listener turn it on; only the fake listener turns it
         * off.
         */
        private var fakeActive = false

        /**
         * Latest progress of each bar in uncapped level units, where 0..10000 stands for 0..100%.
         * The fake listener compares the two to decide when to switch bars.
         */
        private var currentProgress = 0
        private var currentProgressFake = 0

        /**
         * Kept so that each new target cancels the running animation of the same bar before a new
         * one starts.
         */
        private var loadingAnimator: ObjectAnimator? = null
        private var loadingAnimatorFake: ObjectAnimator? = null

        // x offset of the end cap so that it sits at the given progress of the bar
        private fun calculateEndCapX(progress: Float, view: View): Float =
            progress * view.width - loadingBarEndCap.height * 0.51282054f / 2f

        //convert the loading bar progress value to the uncapped level value
        private fun convertLevelToUncappedLevel(level: Int): Int {
            // Reverses convertProgressToLevel: the level is read as a fraction, passed through
            // Maf.scaleToOtherRange from 0.03..0.97 back to 0..1, and multiplied by 10000 again.
            return (Maf.scaleToOtherRange(
                level / 10000f,
                minimumDrawableProgress..0.97f,
                0f..1f
            ) * 10000).toInt()
        }

        //convert progress value of the loading bar
        private fun convertProgressToLevel(progress: Float): Int =
            (Maf.scaleToOtherRange(
                progress,
                0f..1f,
                minimumDrawableProgress..0.97f
            ) * 10000).toInt()

        /**
         * Callers pass an uncapped level divided by 100 with integer division, so 4567 shows as
         * 45%. The default locale decides the digits.
         */
        private fun makePercentText(percent: Int) = String.format(Locale.getDefault(), "%d%%", percent)

        /**
         * Each call restarts the fake bar's animation from its current drawable level, since ofInt
         * with one value reads the start from the level getter, toward the new target over
         * duration ms.
         */
        private fun setLoadingProgressFake(progress: Float, duration: Long) {
            Log.d("splashScreen", "setFakeProgress called with $progress")
            val level = convertProgressToLevel(progress)
            // update progress bar at a steady pace
            loadingAnimatorFake?.cancel()
            loadingAnimatorFake = ObjectAnimator.ofInt(loadingImgViewFake.drawable, "level", level)
            loadingAnimatorFake?.let {
                it.duration = duration
                it.addUpdateListener { animation ->
                    // first, check whether the fake bar should take over or hand back to the real one
                    if (currentProgressFake > currentProgress &&
                        currentProgressFake < 9999 &&
                        !fakeActive
                    ) {
                        // The fake bar takes over only while it is ahead of real progress and
                        // below 9999. The comparison uses currentProgressFake from the previous
                        // frame, because it is refreshed just below.
                        fakeActive = true
                        loadingImgView.setVisible(false)
                        loadingImgViewFake.setVisible(true)
                    } else if (currentProgressFake < currentProgress &&
                        fakeActive
                    ) {
                        // It hands back as soon as real progress passes it; after that the real
                        // bar stays shown unless the fake one pulls ahead again.
                        fakeActive = false
                        loadingImgView.setVisible(true)
                        loadingImgViewFake.setVisible(false)
                    }

                    currentProgressFake = convertLevelToUncappedLevel(animation.animatedValue as Int)
                    if (fakeActive) {
                        loadingText.text = makePercentText(currentProgressFake / 100)
                        // For example, with a 1000 px wide bar, level 5000 and a 39 px tall cap, x
                        // is 0.5 * 1000 - 39 * 0.51282054 / 2 = 490.
                        loadingBarEndCap.translationX = calculateEndCapX(
                            (animation.animatedValue as Int) / 10000f,
                            loadingImgViewFake
                        )
                    }
                }
                it.start()
            }
        }

        fun prepareLoadingBarView() {
            // Fades in the fake bar, label and cap, and sets both bars to the level for progress
            // 0, the lowest visible level.
            loadingImgViewFake.animate().alpha(1f).start()
            loadingText.animate().alpha(1f).start()
            loadingBarEndCap.animate().alpha(1f).start()
            loadingImgView.setImageLevel(convertProgressToLevel(0f))
            loadingImgViewFake.setImageLevel(convertProgressToLevel(0f))

            // The cap's x depends on the bar's width, so it is computed in a posted runnable. If
            // the bar is not yet attached, that happens on attach, and the listener removes itself
            // so it fires once.
            if (loadingImgViewFake.isAttachedToWindow) {
                loadingImgViewFake.post {
                    loadingBarEndCap.translationX =
                        calculateEndCapX(minimumDrawableProgress, loadingImgViewFake)
                }
            } else {
                // we're not attached yet so listen for the attach state change
                loadingImgViewFake.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        loadingImgViewFake.removeOnAttachStateChangeListener(this)
                        loadingImgViewFake.post {
                            loadingBarEndCap.translationX =
                                calculateEndCapX(minimumDrawableProgress, loadingImgViewFake)
                        }
                    }

                    override fun onViewDetachedFromWindow(v: View) = Unit

                })
            }
        }

        // The fake bar steps forward on a timer and stays shown until real progress overtakes it.
        fun setFakeLoadingProgress(handler: Handler) {
            // fakeActive starts true, so updates from setLoadingProgress leave the label and cap
            // alone until the fake listener sees real progress ahead and hands back.
            fakeActive = true
            val FAKE_UPDATE_DURATION_MS = 10_000L


            // Targets of 50%, 70%, 80%, 90% and 99.99% start at 0, 9.5, 19.5, 29.5 and 39.5 s.
            // Each runs for 10 s except the last, which runs for 30 s. Each step starts 500 ms
            // before the previous one would end, so it cancels that animation slightly early.
            setLoadingProgressFake(0.5f, FAKE_UPDATE_DURATION_MS)
            handler.postDelayed({ setLoadingProgressFake(0.7f, FAKE_UPDATE_DURATION_MS) }, 9_500L)
            handler.postDelayed(
                { setLoadingProgressFake(0.8f, FAKE_UPDATE_DURATION_MS) },
                2 * FAKE_UPDATE_DURATION_MS - 500
            )
            handler.postDelayed(
                { setLoadingProgressFake(0.9f, FAKE_UPDATE_DURATION_MS) },
                3 * FAKE_UPDATE_DURATION_MS - 500
            )
            handler.postDelayed(
                { setLoadingProgressFake(0.9999f, 3L * FAKE_UPDATE_DURATION_MS) },
                4 * FAKE_UPDATE_DURATION_MS - 500
            )


        }

        fun setLoadingProgress(progress: Float) {
            val level = convertProgressToLevel(progress)

            // update progress bar at a steady pace
            loadingAnimator?.cancel()
            loadingAnimator = ObjectAnimator.ofInt(loadingImgView.drawable, "level", level)
            loadingAnimator?.let {
                // A target of exactly 1 finishes in 300 ms; any other target takes 5 s.
                it.duration = if (progress == 1f) 300L else 5000L
                // loading bar UI update
                it.addUpdateListener { animation ->
                    val convertedAnimatedValue =
                        convertLevelToUncappedLevel(animation.animatedValue as Int)
                    // currentProgress updates even while the fake bar is shown, so the fake
                    // listener can tell when real progress overtakes it.
                    currentProgress = convertedAnimatedValue
                    if (!fakeActive) {
                        loadingText.text = makePercentText(convertedAnimatedValue / 100)
                        loadingBarEndCap.translationX = calculateEndCapX(
                            (animation.animatedValue as Int) / 10000f,
                            loadingImgView
                        )
                    }
                }
                it.start()
            }
        }
    }
    /**
     * Keeps the end cap's height in proportion to the loading bar's width, now and each time the
     * activity is resumed while the bar is attached.
     */
    private fun ensureCapCorrectHeight(activity: ComponentActivity) {
        fun updateEndCapHeight() {
            // For example, a 1060 px wide bar gives a cap 1060 * 0.070754714 = 75 px tall.
            val newHeight =
                loadingImgView.width * 0.070754714f//the end cap's height follows the loading bar width
            loadingBarEndCap.updateLayoutParams<ViewGroup.LayoutParams> {
                height = newHeight.toInt()
            }
            loadingBarEndCap.setVisible(true)
        }

        // Posted so the bar is measured first; View.post on a detached view is held until the view
        // attaches.
        loadingImgView.post(::updateEndCapHeight)

        loadingImgView.doOnAttach { attachedView ->
            // update on resume as well
            val resumeCallback = activity.lifecycleScope.launch {
                // repeatOnLifecycle reruns the update each time the activity enters RESUMED. The
                // job is cancelled on detach, so it does not outlive the view.
                activity.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    loadingImgView.post(::updateEndCapHeight)
                }
            }
            attachedView.doOnDetach { resumeCallback.cancel() }
        }
    }

    private fun loadingBarLayoutParams(
        leftGuideline: Guideline,
        rightGuideline: Guideline,
        topGuideline: Guideline
    ) = root.lParams(
        0,
        ConstraintLayout.LayoutParams.WRAP_CONTENT
    ) {
        // Width 0 stretches the bar between the vertical guidelines. With its top tied to the
        // horizontal guideline and its bottom to the parent, the wrap-content bar is centred
        // vertically in the space below that guideline.
        leftToLeft = leftGuideline.existingOrNewId
        rightToRight = rightGuideline.existingOrNewId
        topToTop = topGuideline.existingOrNewId
        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
    }
}
