/*
 * Checks that PribeLiaCryptonStorage writes the balance into the "pribelia_crypton_prefs"
 * preferences and reads pending videocall charges from them. Reading with getAndClear is expected
 * to return the stored amount and leave zero behind.
 */
package com.torvozo.util;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PribeLiaCryptonStorageTest {
    @Test
    public void balanceAndPendingCharges() {
        SharedPreferences prefs = UnityHost.start().getSharedPreferences("pribelia_crypton_prefs", 0);
        PribeLiaCryptonStorage.setCryptonBalance(12.5f);
        assertEquals(12.5f, prefs.getFloat("pribelia_crypton_balance", 0), 0);

        // The pending total is written straight into the preferences, so the reads below see a
        // value the storage class did not set itself.
        prefs.edit().putFloat("pribelia_total_pending_crypton", 3f).apply();
        assertEquals(3f, PribeLiaCryptonStorage.getPendingVideocallCharges(), 0);
        assertEquals(3f, PribeLiaCryptonStorage.getAndClearPendingVideocallCharges(), 0);
        assertEquals(0f, PribeLiaCryptonStorage.getPendingVideocallCharges(), 0);
    }
}
