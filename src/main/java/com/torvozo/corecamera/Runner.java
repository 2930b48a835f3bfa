/*
 * Base contract with one stop method, extended by IAudioEncoder.
 */
package com.torvozo.corecamera;

import androidx.annotation.Keep;

import com.torvozo.util.Unity;

@Keep
public interface Runner {
    @Unity
    public void stop();
}
