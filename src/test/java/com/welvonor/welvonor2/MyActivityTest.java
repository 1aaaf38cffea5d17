/*
 * Tests MyActivity's launch, URL and share intents, and its billing calls against a PlayStore fake
 * that lists one product, "gems". Most tests build a fresh activity through Example.start, so each
 * sees the same fake service binding. Results are checked through the strings the activity's
 * methods return, the intents recorded by Robolectric's shadows, and ShadowLog entries.
 */
package com.welvonor.welvonor2;

import static com.welvonor.welvonor2.Example.start;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.PlayStore;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    /**
     * A purchase of "gems" with token "t1" and purchaseTime 1000 ms, used both as purchase data
     * and as the key the consume test puts in owned.
     */
    static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"gems\",\"purchaseToken\":\"t1\",\"purchaseTime\":1000}";

    /**
     * JUnit creates a new instance for each test, so each test gets its own store and changes to
     * owned do not carry into other tests.
     */
    final PlayStore store = new PlayStore(getApplication(), List.of("{\"productId\":\"gems\",\"title\":\"Gems\",\"description\":\"A bag\",\"price\":\"$1\"}"));

    /**
     * Declared to throw because the field initialiser calls PlayStore's constructor, which throws
     * Exception.
     */
    public MyActivityTest() throws Exception {
    }

    @Test
    public void startsFromLauncher() {
        assertEquals(MyActivity.class.getName(), getApplication().getPackageManager().getLaunchIntentForPackage("com.welvonor.welvonor2").getComponent().getClassName());
        assertFalse(start(store).isFinishing());
    }

    @Test
    public void opensUrl() {
        var activity = start(store);
        activity.ext_open_url("https://example.org/");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.org/", view.getAction() + " " + view.getData());
        // From here on, starting an intent that no activity resolves throws, so the test passes
        // only if ext_open_url copes with "nope:x" without letting an exception escape.
        shadowOf(getApplication()).checkActivities(true);
        activity.ext_open_url("nope:x");
    }

    @Test
    public void sharesTextAndUrl() {
        var activity = start(store);
        assertEquals("1", activity.social_share("{\"text\":\"Hi\",\"url\":\"x\"}"));
        var chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyActivity.RC_SOCIAL_SHARE, chooser.requestCode);
        // With text "Hi" and url "x", the subject is the text and EXTRA_TEXT is the text, a space
        // and the url, hence "Hi%20x".
        assertEquals("#Intent;action=android.intent.action.SEND;type=text/plain;S.android.intent.extra.SUBJECT=Hi;S.android.intent.extra.TEXT=Hi%20x;end",
                chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).toUri(0));
        // A share with only a url is still reported as started.
        assertEquals("1", activity.social_share("{\"url\":\"x\"}"));
    }

    @Test
    public void purchaseReachesNativeCode() {
        start(store).store_on_purchase("gems", new TransactionDetails(new PurchaseInfo(PURCHASE, "sig")));
        // The logged record turns purchaseTime into a Date string and adds the raw purchase JSON
        // as responseData, plus the signature.
        assertEquals("{\"orderId\":\"GPA.1\",\"productId\":\"gems\",\"purchaseToken\":\"t1\",\"purchaseTime\":\"" + new java.util.Date(1000)
                + "\",\"responseData\":" + org.json.JSONObject.quote(PURCHASE) + ",\"signature\":\"sig\"}",
                ShadowLog.getLogsForTag("store_on_purchase").get(0).msg);
    }

    @Test
    public void listsProducts() {
        var activity = start(store);
        // productId becomes "id"; an unlisted product yields an empty JSON object.
        assertEquals("{\"id\":\"gems\",\"description\":\"A bag\",\"title\":\"Gems\",\"price\":\"$1\"}", activity.store_product("gems"));
        assertEquals("{}", activity.store_product("coins"));
    }

    @Test
    public void buysWhereStoreIs() {
        // With no billing service bound, buying reports "0".
        assertEquals("0", start(null).store_buy("gems"));
        var activity = start(store);
        assertEquals("1", activity.store_buy("gems"));
        assertEquals(32459, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void consumesOwnedPurchaseOnce() {
        store.owned.put("t1", PURCHASE);
        var activity = start(store);
        // The first consume removes "t1" from owned; the second finds nothing owned and reports
        // "0".
        assertEquals("1", activity.store_consume("gems"));
        assertEquals("0", activity.store_consume("gems"));
    }

    @Test
    public void refusesPurchaseResultThatLicenceKeyDoesNotVerify() {
        // -1 is Activity.RESULT_OK; the test expects "sig" to fail verification, so MyActivity
        // logs onBillingError and nothing reaches store_on_purchase.
        start(store).onActivityResult(32459, -1, new Intent().putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", "sig"));
        assertTrue(ShadowLog.getLogsForTag("MyActivity").stream().anyMatch(log -> log.msg.equals("onBillingError")));
        assertTrue(ShadowLog.getLogsForTag("store_on_purchase").isEmpty());
    }

    @Test
    public void releasesBillingOnDestroy() {
        start(store).onDestroy();
        // onDestroy is expected to unbind exactly one service connection.
        assertEquals(1, shadowOf(getApplication()).getUnboundServiceConnections().size());
    }
}
