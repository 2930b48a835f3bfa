/*
 * Holds a VideoLifecycleCallbacks instance in a final field set once by the constructor, inside
 * the VideoCallbackBase subclass.
 */
package ads.client;

import com.google.android.gms.ads.VideoController;

public final class VideoLifecycleCallbacksWrapper extends VideoCallbackBase {
    public final VideoController.VideoLifecycleCallbacks callback;

    public VideoLifecycleCallbacksWrapper(VideoController.VideoLifecycleCallbacks light){
        this.callback = light;
    }
}
