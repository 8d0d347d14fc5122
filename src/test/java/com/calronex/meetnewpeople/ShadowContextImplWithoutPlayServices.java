/*
 * Robolectric shadow for android.app.ContextImpl that refuses any bind to the advertising id
 * service and forwards every other bind to the stock shadow.
 */
package com.calronex.meetnewpeople;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Test shadow: refuses the advertising id service, as a device without Google Play services does.
 * Robolectric would otherwise connect it with a null binder, which fails the Facebook SDK; unlike
 * a per-test declaration, this also covers ad threads left running from an earlier test.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowContextImplWithoutPlayServices extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // For the advertising id action, the && stops before super, so false comes back and no
        // connection is made.
        return !"com.google.android.gms.ads.identifier.service.START".equals(service.getAction())
                && super.bindService(service, conn, flags);
    }
}
