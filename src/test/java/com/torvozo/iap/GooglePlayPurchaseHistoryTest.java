/*
 * Puts PaidStore in place of BillingClient.store to check GooglePlayPurchaseHistory's reply to
 * Unity. query() runs a history query, idles the main looper so the posted reply runs, requires
 * exactly one message, and returns the method and message joined by a space. Each record goes out
 * with ProductID, TransactionID and a Receipt whose Payload holds the store's json and signature.
 * tearDown restores the store captured when the test object was made.
 */
package com.torvozo.iap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseHistoryTest {
    /** A paid store in the Play Store's place: one subscription and one in-app purchase. */
    static class PaidStore implements BillingClient.Store {
        /**
         * Counts connects and disconnects; connect returns setupCode, so a test can make setup
         * fail.
         */
        int connects, disconnects, setupCode = BillingClient.BillingResponseCode.OK;

        @Override public int connect() { connects++; return setupCode; }

        @Override public void disconnect() { disconnects++; }

        @Override public List<PurchaseHistoryRecord> queryPurchaseHistory(String skuType) {
            List<PurchaseHistoryRecord> records = new ArrayList<>();
            try {
                // Each type yields one record: "subs" gives product subs_1 with token t_subs.
                records.add(new PurchaseHistoryRecord("{\"productId\":\"" + skuType + "_1\",\"purchaseToken\":\"t_" + skuType + "\"}", "sig"));
            } catch (JSONException e) {
                // The fixed JSON makes this checked exception a test failure instead of a declared
                // throw.
                throw new AssertionError(e);
            }
            return records;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured at construction, before any test replaces the store.
     */
    private final BillingClient.Store unpaid = BillingClient.store;

    @Before
    public void setUp() { UnityPlayer.sentMessages.clear(); }

    @After
    public void tearDown() { BillingClient.store = unpaid; }

    private String query() {
        UnityPlayer.sentMessages.clear();
        GooglePlayPurchaseHistory.queryPurchaseHistory(context);
        shadowOf(Looper.getMainLooper()).idle();
        // Every query answers Unity exactly once, whether it succeeds or fails.
        assertEquals(1, UnityPlayer.sentMessages.size());
        UnityPlayer.Message m = UnityPlayer.sentMessages.get(0);
        return m.method + " " + m.message;
    }

    @Test
    public void unpaidStoreGivesEmptyHistory() {
        // The store in place by default gives an empty history.
        assertEquals("OnPurchaseHistory []", query());
    }

    @Test
    public void recordsGoOutSubscriptionsFirstOverOneConnection() throws JSONException {
        PaidStore store = new PaidStore();
        BillingClient.store = store;
        String reply = query();
        // "OnPurchaseHistory " is 18 characters, so the JSON array starts at index 18.
        assertEquals("OnPurchaseHistory ", reply.substring(0, 18));
        JSONArray records = new JSONArray(reply.substring(18));
        assertEquals(2, records.length());
        // Subscriptions come before in-app purchases.
        assertEquals("subs_1", records.getJSONObject(0).getString("ProductID"));
        JSONObject inapp = records.getJSONObject(1);
        assertEquals("inapp_1", inapp.getString("ProductID"));
        assertEquals("t_inapp", inapp.getString("TransactionID"));
        JSONObject receipt = new JSONObject(inapp.getString("Receipt"));
        assertEquals("GooglePlay", receipt.getString("Store"));
        JSONObject payload = new JSONObject(receipt.getString("Payload"));
        assertEquals("sig", payload.getString("signature"));
        assertEquals("t_inapp", new JSONObject(payload.getString("json")).getString("purchaseToken"));
        // Both types are queried over one connection, which is closed afterwards.
        assertEquals(1, store.connects);
        assertEquals(1, store.disconnects);
    }

    @Test
    public void failedSetupIsReportedAndTheNextQueryStartsAfresh() {
        PaidStore store = new PaidStore();
        store.setupCode = BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE;
        BillingClient.store = store;
        // The failure goes out as OnPurchaseHistoryException, with the response code 2 in the
        // message.
        assertEquals("OnPurchaseHistoryException java.lang.Exception: billingClient setup failed with code 2", query());
        store.setupCode = BillingClient.BillingResponseCode.OK;
        // After a failed setup the next query connects again and returns the history;
        // "OnPurchaseHistory [" is 19 characters.
        assertEquals("OnPurchaseHistory [", query().substring(0, 19));
    }
}
