/*
 * Marker interface adding no members to IInterface, shared as a common binder type.
 */
package ads.client;

import android.os.IInterface;

public interface AdsServiceInterface extends IInterface {}
