// Stand-in for Google Play's billing service: it sells its listings unpaid; only a test adds to owned.
package com.android.vending;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayStore extends IInAppBillingService.Stub {

    private final Context context;
    private final Map<String, String> listings = new HashMap<>();
    public final Map<String, String> owned = new HashMap<>();

    public PlayStore(Context context, List<String> skuDetails) throws Exception {
        this.context = context;
        for (String listing : skuDetails) {
            listings.put(new JSONObject(listing).getString("productId"), listing);
        }
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>(skus.getStringArrayList("ITEM_ID_LIST"));
        details.retainAll(listings.keySet());
        details.replaceAll(listings::get);
        Bundle result = new Bundle();
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /**
     * This bundle has no RESPONSE_CODE, and for an unlisted sku it is empty; Google Play's billing
     * service puts a response code in it.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        Bundle result = new Bundle();
        if (listings.containsKey(sku)) {
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        }
        return result;
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        return result;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) { return 0; }
    public int stub(int apiVersion, String packageName, String type) { return 0; }
    /**
     * These return null here, whereas Play's service returns a bundle with a response code.
     */
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> skus, String sku, String type, String payload) { return null; }
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String payload, Bundle extras) { return null; }
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String token, Bundle extras) { return null; }
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extras) { return 0; }
}
