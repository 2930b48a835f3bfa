/*
 * Declares no members beyond IInterface; it only gives binders a shared type.
 */
package ads.client;

import android.os.IInterface;

public interface SignalBinderMarker extends IInterface {}
