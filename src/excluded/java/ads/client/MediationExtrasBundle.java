package ads.client;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.Map;

/** Class that holds mediation extras for various ad networks. */
public final class MediationExtrasBundle extends MediationExtrasBase {
  /**
   * Not set here, so it is null until assigned.
   */
  public Map<Class<? extends NetworkExtras>, NetworkExtras> networkExtras;

  static {
    // Created only for the constructor's effects; the instance is discarded.
    new MediationExtrasRegistry();
  }
}
