/*
 * Adds in-app billing and text sharing to the shared SDL activity, through methods that report
 * results as JSON strings or "0"/"1" flags. The billing processor is built in onCreate, used by
 * onActivityResult and the store lookup, buy and consume methods, and released in onDestroy, so
 * those methods depend on onCreate having run. A finished purchase comes back through the billing
 * handler, is turned into JSON by store_on_purchase and handed to native code through
 * extCallbackQueue. social_share reads a JSON parameter string and opens a system chooser for a
 * plain-text share.
 */
package com.welvonor.welvonor2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends com.welvonor.cuzcode.MyActivity {

    /**
     * Billing
     */
    BillingProcessor bp;

    /**
     * Social
     */

    public static final int RC_SOCIAL_SHARE = 0x10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the superclass onCreate to run, and it runs here before the billing
        // processor is created.
        super.onCreate(savedInstanceState);

        /**
         * Billing
         */
        bp = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", new BillingProcessor.IBillingHandler() {
                @Override
                public void onBillingInitialized() {
                    Log.v("MyActivity", "onBillingInitialized");
                }
                @Override
                public void onProductPurchased(String productId, TransactionDetails details) {
                    Log.v("MyActivity", "onProductPurchased");

                    // The purchase reaches native code only through this call, not through the
                    // return value of store_buy.
                    store_on_purchase(productId, details);
                }
                @Override
                public void onBillingError(int errorCode, Throwable error) {
                    Log.v("MyActivity", "onBillingError");
                }
                @Override
                public void onPurchaseHistoryRestored() {
                    Log.v("MyActivity", "onPurchaseHistoryRestored");
                }
            }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the billing flow does not claim, such as the RC_SOCIAL_SHARE chooser, go on to
        // the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    /**
     *  Billing
     */

    public String store_product(String productId) {
        Log.v("MyActivity", "store_product:" + productId);

        // For an unknown product the object stays empty, so the caller gets "{}".
        JSONObject js = new JSONObject();
        SkuDetails sku = bp.getPurchaseListingDetails(productId);
        if (sku != null) {
            try {
                js.put("id",sku.productId);
                js.put("description",sku.description);
                js.put("title",sku.title);
                js.put("price",sku.priceText);
            } catch (JSONException e) {
                Log.v("MyActivity", "store_product/JSONException");
            }
        }
        return js.toString();
    }

    public String store_buy(String productId) {
        Log.v("MyActivity", "store_buy:"+productId);

        // "1" means only that the purchase flow was started; the outcome arrives later through
        // onProductPurchased.
        String res = "0";
        if(BillingProcessor.isIabServiceAvailable(this)) {
            bp.purchase(this, productId);

            Log.v("MyActivity", "SUCCESS");
            res = "1";
        }
        else {
            Log.v("MyActivity", "FAILURE");
        }
        return res;
    }

    public String store_consume(String productId) {
        Log.v("MyActivity", "store_consume:"+productId);

        String res = "0";
        // Only a product with transaction details on record is consumed; "1" does not depend on
        // what consumePurchase returns.
        TransactionDetails details = bp.getPurchaseTransactionDetails(productId);
        if (details != null) {
            bp.consumePurchase(productId);

            Log.v("MyActivity", "SUCCESS");
            res = "1";
        }
        else {
            Log.v("MyActivity", "FAILURE");
        }
        return res;
    }

    public void store_on_purchase(String productId, TransactionDetails details) {

        // If a put throws, the fields added so far are still sent.
        JSONObject js = new JSONObject();
        try {
            js.put("orderId", details.orderId);
            js.put("productId", details.productId);
            js.put("purchaseToken", details.purchaseToken);
            js.put("purchaseTime", details.purchaseTime);
            js.put("responseData", details.purchaseInfo.responseData);
            js.put("signature", details.purchaseInfo.signature);
        } catch (JSONException e) {
            Log.v("MyActivity", "store_on_purchase/JSONException");
        }

        extCallbackQueue("store_on_purchase", js.toString());
    }

    /**
     * Social
     */

    public String social_share(String params) {
        Log.v("MyActivity", "social_share:" + params);

        String text = "";
        String url = "";
        try {
            // A missing key or bad JSON stops parsing, so fields read before the failure keep
            // their values and the rest stay empty; with no "url", the shared text becomes the
            // text plus a trailing space.
            JSONObject js = new JSONObject(params);
            text = js.get("text").toString();
            url = js.get("url").toString();
            String image = js.get("image").toString();
        } catch (JSONException e) {
            Log.v("MyActivity", "social_share/JSONException");
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, text);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text + " " + url);

        Intent chooserIntent = Intent.createChooser(shareIntent, "Share");
        // The chooser result comes back through onActivityResult.
        startActivityForResult(chooserIntent, RC_SOCIAL_SHARE);

        // Returns "1" once the chooser is launched, whatever the user then does.
        return "1";
    }

    // implemented in native code
    private native void extCallbackQueue(String cmd, String params);
}
