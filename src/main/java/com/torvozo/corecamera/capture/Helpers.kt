/*
 * Turns a YouTube video id into a playable Uri plus the WebVideoRender resource type to use for
 * it. fetchYoutubeVideoSource first suspends in fetchYoutubeVideoAvailableSources, which bridges
 * the extractor's callbacks into a CompletableDeferred, then createYoutubeVideoSource picks one
 * entry from the returned SparseArray keyed by itag, falling through three candidate groups in
 * fixed order and throwing when none match.
 */
package com.torvozo.corecamera.capture

import android.annotation.SuppressLint
import android.net.Uri
import android.util.SparseArray

import at.huber.youtubeExtractor.VideoMeta
import at.huber.youtubeExtractor.YouTubeExtractor
import at.huber.youtubeExtractor.YtFile

import com.torvozo.util.UnityApplication

import kotlinx.coroutines.CompletableDeferred

internal object Helpers {
    private fun <E> SparseArray<E>.getAllKeys(): List<Int> {
        return (0 until size()).map { keyAt(it) }
    }

    private fun createYoutubeVideoSource(
        videosAvailable: SparseArray<YtFile>
    ): Pair<Uri, WebVideoRender.ResourceType> {
        // Tried in array order; the first itag with a non-null URL wins, and the return inside let
        // exits the whole function as ProgressiveVideo.
        val possibleItags =
            arrayOf(43, 18, 44, 6, 35)
        val progressiveItag = possibleItags.map { itag -> videosAvailable.get(itag)?.url }
            .firstOrNull { it != null }
            ?.let { return Uri.parse(it) to WebVideoRender.ResourceType.ProgressiveVideo }

        // Reached only when no progressive itag matched; the first present entry here is returned
        // as HlsPlaylist.
        val dashAudio = arrayOf(93, 94, 95, 92, 91).map { itag -> videosAvailable.get(itag)?.url }
            .firstOrNull { it != null }

        if (dashAudio != null) {
            return Uri.parse(dashAudio) to WebVideoRender.ResourceType.HlsPlaylist
        }

        // Key -2 is the last candidate, also returned as HlsPlaylist.
        videosAvailable.get(-2)
            ?.let { return Uri.parse(it.url) to WebVideoRender.ResourceType.HlsPlaylist }

        // The message lists every key present, so a failure shows which itags were offered.
        throw Exception(
            "No supported video format, coder needs to add more options to possibleItags\nThe available formats were ${
                videosAvailable.getAllKeys()
            }"
        )
    }

    @SuppressLint("StaticFieldLeak")
    private suspend fun fetchYoutubeVideoAvailableSources(youtubeVideoId: String): SparseArray<YtFile> {
        // Completed once by one of the callbacks below; await suspends the caller until then.
        val job = CompletableDeferred<SparseArray<YtFile>>()
        object : YouTubeExtractor(UnityApplication.unityActivity) {
            override fun onExtractionComplete(
                ytFiles: SparseArray<YtFile>?,
                videoMeta: VideoMeta?
            ) {
                if (ytFiles == null) {
                    // A null result becomes an exception rethrown from await in the caller.
                    job.completeExceptionally(Throwable("failed to get youtube video info for id $youtubeVideoId"))
                } else {
                    job.complete(ytFiles)
                }
            }

            override fun onCancelled() {
                // Cancelling makes await throw CancellationException in the caller.
                job.cancel(null)
            }
        }.extract(youtubeVideoId, false, true)
        return job.await()
    }

    @SuppressLint("StaticFieldLeak")
    suspend fun fetchYoutubeVideoSource(id: String): Pair<Uri, WebVideoRender.ResourceType> =
        createYoutubeVideoSource(fetchYoutubeVideoAvailableSources(id))

}
