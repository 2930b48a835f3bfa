/*
 * Holds an OnAdManagerAdViewLoadedListener inside a ListenerBase subtype, so it can be passed
 * wherever a ListenerBase is expected.
 */
package ads.client;

import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;

/**
 * Wrapper class for the {@link OnAdManagerAdViewLoadedListener}.
 */
public final class AdViewLoadedWrapper extends ListenerBase {
    public final OnAdManagerAdViewLoadedListener listener;

    public AdViewLoadedWrapper(OnAdManagerAdViewLoadedListener listener) {
        this.listener = listener;
    }
}
