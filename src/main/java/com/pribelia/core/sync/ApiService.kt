/*
 * Declares two suspending Retrofit POST endpoints, relative to the client's base URL, each
 * returning a Response whose body is Unit.
 */
package com.pribelia.core.sync

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

import network.VideoCallRequest

interface ApiService {
    @POST("mark_existing_player")
    suspend fun markExistingPlayer(): Response<Unit>

    /**
     * The flag is sent as the request body, written by the Retrofit instance's converter.
     */
    @POST("set_full_screen_video_call")
    suspend fun setFullScreenVideoCall(@Body videoCallRequest: VideoCallRequest): Response<Unit>
}
