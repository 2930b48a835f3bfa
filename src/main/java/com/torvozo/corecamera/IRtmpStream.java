/*
 * Reports whether an RTMP stream is currently connected.
 */
package com.torvozo.corecamera;

import com.torvozo.util.Unity;

@Unity
public interface IRtmpStream {
	boolean isConnected();
}
