package network

/** Body of set_full_screen_video_call. */
data class VideoCallRequest(val fullScreenVideoCall: Boolean)
