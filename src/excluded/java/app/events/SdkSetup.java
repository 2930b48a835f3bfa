/*
 * b() registers six callbacks in a fixed order. Each one is paired with a v4.r.b_2 feature in a
 * v4.s_2 and passed to v4.t_2.c, while a() does nothing.
 */
package app.events;

import b0.u0_2;
import b0.v0_2;

import camera.pipeline.b1_2;

import v4.w_2;

public final class SdkSetup implements w_2.b_2 {
    @Override
    public final void a() {}

    @Override
    public final void b() {
        v4.r instance = v4.r.a;
        v4.r.b_2 aamFeature = v4.r.b_2.AAM;
        SdkInitializer aamCallback = new SdkInitializer();
        v4.t_2.c(new v4.s_2(aamCallback, aamFeature));
        v4.r.b_2 filteringFeature = v4.r.b_2.RestrictiveDataFiltering;
        // LegacyBridge is paired with RestrictiveDataFiltering, and its d(true) runs the l4.a_2
        // enable step.
        LegacyBridge filteringCallback = new LegacyBridge();
        v4.t_2.c(new v4.s_2(filteringCallback, filteringFeature));
        v4.r.b_2 privacyFeature = v4.r.b_2.PrivacyProtection;
        u0_2 privacyCallback = new u0_2(2);
        v4.t_2.c(new v4.s_2(privacyCallback, privacyFeature));
        v4.r.b_2 deactivationFeature = v4.r.b_2.EventDeactivation;
        b1_2 deactivationCallback = new b1_2(2);
        v4.t_2.c(new v4.s_2(deactivationCallback, deactivationFeature));
        v4.r.b_2 iapFeature = v4.r.b_2.IapLogging;
        v0_2 iapCallback = new v0_2(3);
        v4.t_2.c(new v4.s_2(iapCallback, iapFeature));
        v4.r.b_2 cloudBridgeFeature = v4.r.b_2.CloudBridge;
        e3.d_2 cloudBridgeCallback = new e3.d_2(2);
        v4.t_2.c(new v4.s_2(cloudBridgeCallback, cloudBridgeFeature));
    }
}
