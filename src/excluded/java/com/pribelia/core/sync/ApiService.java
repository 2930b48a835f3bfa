package com.pribelia.core.sync;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import retrofit.Response;

import http.Body;
import http.POST;

import network.VideoCallRequest;

/**
 * Suspending Retrofit calls. Paths resolve against the client's base URL, and response bodies are
 * discarded as Unit.
 */
public interface ApiService {
    @POST("mark_existing_player")
    public abstract Object markExistingPlayer(Continuation<? super Response<Unit>> continuation);

    @POST("set_full_screen_video_call")
    public abstract Object setFullScreenVideoCall(@Body VideoCallRequest videoCallRequest, Continuation<? super Response<Unit>> continuation);
}
