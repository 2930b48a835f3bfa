/*
 * Holds whether a call is active, both as a plain flag for direct reads and as LiveData for
 * observers, and setCallActive updates both together.
 */
package com.pribelia.webview;

import androidx.annotation.Keep;
import androidx.lifecycle.MutableLiveData;

@Keep
public final class WebState {

    public static final WebState INSTANCE = new WebState();
    private static final MutableLiveData<Boolean> _callActiveLiveData = new MutableLiveData(false);
    private static boolean callActive;

    private WebState() {}

    @Keep
    public boolean isCallActive() {
        return callActive;
    }

    @Keep
    public void setCallActive(boolean callActive) {
        WebState.callActive = callActive;
        // LiveData's setValue must run on the main thread, so setCallActive has to be called
        // there.
        _callActiveLiveData.setValue(callActive);
    }
    
    public MutableLiveData<Boolean> getObservableIsCallActive() {
        return _callActiveLiveData;
    }
}
