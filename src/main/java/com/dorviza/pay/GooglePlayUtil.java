/*
 * Runs Google Play Billing purchases and reports the outcome to a caller callback on the UI
 * thread. init opens the billing connection, which is rebuilt every three seconds after a failed
 * setup or a disconnect. pay stores the sku and param in SharedPreferences, looks up the product
 * and launches the billing flow; results come back to onPurchasesUpdated, where each purchased
 * item is acknowledged if needed and then posted to the server url. A server reply of "ok"
 * consumes the item and reports success, "use" consumes it and reports failure, and anything else
 * is retried up to three times. The url, callback, retry counter and connection flag are shared by
 * all these steps.
 */
package com.dorviza.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Set as the BillingClient's PurchasesUpdatedListener in connectGoogle, so the results of every
 * billing flow arrive in onPurchasesUpdated.
 */
public class GooglePlayUtil implements PurchasesUpdatedListener {
    /**
     * Name of the SharedPreferences file that holds the last "sku" and "param" passed to pay.
     */
    private static final String SAVE_KEY = "Google_Pay_SKU_PARAM";
    public static final String TAG = "GooglePlayUtil";
    private static GooglePlayUtil _instance         = null;

    /**
     * success follows only a server reply of "ok"; fail covers every other ending, and both run on
     * the UI thread.
     */
    public interface Callback{
        public void success();
        public void fail();
    }

    public static GooglePlayUtil getInstance(){
        if( _instance == null ){
            _instance = new GooglePlayUtil();
        }
        return _instance;
    }

    Activity context = null;
    BillingClient billingClient = null;
    /**
     * True only after a setup result of OK; every reconnect attempt clears it first, and pay
     * refuses to start while it is false.
     */
    boolean isConnect = false;
    /**
     * Counts server verification retries; pay resets it to 0, and all purchases posted after that
     * pay share the same count.
     */
    int tryCount = 0;
    Callback callback = null;
    /**
     * url and callback are overwritten by every pay call, and all later purchase results go to the
     * latest ones.
     */
    String url = null;

    /**
     * Must run before pay, since the billing client and the context used for toasts and UI-thread
     * callbacks are set here.
     */
    public void init( Activity _context ){
        context = _context;

        connectGoogle();
    }

    /**
     * isApp true queries the product as INAPP, false as SUBS; url_pay is where verified purchases
     * are posted.
     */
    public void pay(String sku, String param, String url_pay, boolean isApp, Callback callback ){
        url = url_pay;
        this.callback = callback;
        // While the connection is not ready, the call fails at once and the caller must call pay
        // again later.
        if(!isConnect){
            Toast.makeText(context, "Google play init ...", Toast.LENGTH_LONG).show();
            callFail("GP未完初始化");
            return;
        }
        // Stored before the flow starts so httpPost can later send param as developerPayload.
        setSkuParam(sku,param);
        tryCount = 0;

        // The SUBSCRIPTIONS feature is checked for both product types; a non-OK result only shows
        // a toast, and the callback is not called on this path.
        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Toast.makeText(context, result.getDebugMessage(), Toast.LENGTH_LONG).show();
            return ;
        }

        String billingType = BillingClient.SkuType.INAPP;
        if(!isApp){
            billingType = BillingClient.SkuType.SUBS;
        }
        final String skuType = billingType;
        List<String> skuList = new ArrayList<> ();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(
                            BillingResult billingResult,
                            List<SkuDetails> skuDetailsList) {
                        // The empty-list check comes before the response code, so any result
                        // without details reports the lookup message.
                        if(skuDetailsList==null || skuDetailsList.size()==0){
                            callFail("查询IAP没返回:"+sku);
                            return;
                        }

                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            callFail("查询IAP返回状态不对:CODE"+billingResult.getResponseCode()+"\n"+billingResult.getDebugMessage());
                            return;
                        }

                        // Only one sku was queried, so the list normally holds one entry; a flow
                        // is launched for each entry.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();

                            BillingResult re = billingClient.launchBillingFlow(
                                    context, flowParams);

                            // An owned item is fetched from the purchase cache and processed, so
                            // an item that was never consumed can still be verified and consumed.
                            if(re.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                                queryPurchase(sku, skuType);
                            }
                        }

                    }
                });

    }

    /**
     * queryPurchases returns its result synchronously; only purchases whose sku equals the
     * requested one are handled, and if none match, no callback is made.
     */
    void queryPurchase(String sku, String skuType){

        Purchase.PurchasesResult re = billingClient.queryPurchases(skuType);
        if(re==null
                || re.getBillingResult().getResponseCode() != BillingClient.BillingResponseCode.OK
                || re.getPurchasesList()==null
                || re.getPurchasesList().size()==0
        ){
            callFail("查询已经购买道具失败");
            return;
        }
        for(Purchase item:re.getPurchasesList()){
            if(item.getSku().equals(sku)){
                handlePurchase(item);
            }
        }

    }

    /**
     * Handles every subscription purchase returned, with no sku filter, using the url and callback
     * set by the latest pay call.
     */
    public void querySubs(){
        Purchase.PurchasesResult re = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if(re==null
                || re.getBillingResult().getResponseCode() != BillingClient.BillingResponseCode.OK
                || re.getPurchasesList()==null
                || re.getPurchasesList().size()==0
        ){
            callFail("查询已经购买月卡失败");
            return;
        }
        for(Purchase item:re.getPurchasesList()){
            handlePurchase(item);
        }
    }

    /**
     * msg is only logged; the callback's fail receives no detail.
     */
    void callFail(String msg){
        Log.i(TAG, msg);
        if(callback!=null){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.fail();
                }
            });
        }
    }

    void callSuccess(){
        Log.i(TAG, "充值成功");
        if(callback!=null){
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.success();
                }
            });
        }
    }

    //支付结果回调 返回了所有交易回单
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Checked before the response code, so any result without purchases ends here whatever its
        // code.
        if(purchases==null || purchases.size()==0){
            callFail("支付回调时并没有返回purchases");
            return;
        }
        switch (result.getResponseCode()) {
            // ALREADY_OWNED falls through to OK, so owned items go through the same acknowledge
            // and verify path.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.OK:
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                callFail("用户取消支付");
                break;
            default:
                callFail("支付失败："+result.getResponseCode());
                break;
        }
    }

    //确认交易回单
    void handlePurchase(Purchase item) {
        if ( item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if(!item.isAcknowledged()){//没有交易确认
                acknowledgePurchase(item);
            } else{ //已经交易确认，通知服务器，消耗道具
                httpPost(item);
            }
        }else{
            callFail("收到GP购买回调，状态不对："+item.getPurchaseState());
            return;
        }
    }

    /**
     * The signature is URL-encoded as UTF-8 and the raw value is kept if encoding throws;
     * developerPayload is the param saved by the latest pay, not a value read from the purchase.
     */
    void httpPost(Purchase item){
        Map<String, String> map = new HashMap();

        String dataSignature = item.getSignature();
        try {
            dataSignature = URLEncoder.encode(dataSignature,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("orderId", item.getOrderId());
        map.put("package_name", item.getPackageName());
        map.put("productId", item.getSku());
        map.put("purchaseToken", item.getPurchaseToken());
        map.put("purchaseData", item.getOriginalJson());
        map.put("dataSignature", dataSignature);
        map.put("developerPayload", getParam());
        map.put("isAutoRenewing", item.isAutoRenewing()?"1":"0");


        // The server reply decides the outcome; the handling runs on the UI thread.
        HttpUtil.post(url, map, new HttpUtilCallback(){
            @Override
            public void call(String result) {
                Log.i(TAG, "http request:" + result);
                // Exact, case-sensitive matches; any other reply, including null, counts as a
                // failed verification.
                final boolean isOk = "ok".equals(result);
                final boolean isUse= "use".equals(result);
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        if(isOk){
                            Log.i(TAG, "验证成功:"+item.getSku());
                            // Consuming the purchase lets an in-app item be bought again; success
                            // is reported right after the consume request is sent, without waiting
                            // for its result.
                            consumeAsync(item);
                            callSuccess();
                        } else if (isUse){
                            consumeAsync(item);
                            callFail("订单重复");
                        }else {
                            Log.e(TAG, "验证失败:"+item.getSku());
                            // With tryCount at 0 the post is retried at counts 0, 1 and 2, giving
                            // four posts in total; when the fourth also fails, fail is reported.
                            if(tryCount<3) {
                                tryCount++;
                                Log.e(TAG, "正在重试:"+tryCount);
                                httpPost(item);
                            }else{
                                callFail("与服务器验证失败");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The purchase is posted to the server once the acknowledge call returns, whatever its result
     * code.
     */
    void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        //与服务器通信  处理逻辑
                        httpPost(purchase);
                    }
                });

    }

    /**
     * Only an OK result is logged; other consume results produce no log and no callback.
     */
    void consumeAsync(final Purchase purchase) {
        // purchaseToken是从中购买回调中获取，可以通过queryPurchases方法获取当前所有已购信息。
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .setDeveloperPayload(purchase.getDeveloperPayload())
                .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "道具消耗成功："+purchase.getSku());
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Any earlier client is ended and replaced, so one connection and one listener are active at a
     * time; enablePendingPurchases is set on the builder before build.
     */
    void connectGoogle(){
        isConnect = false;
        if(billingClient!=null){
            billingClient.endConnection();
            billingClient = null;
        }
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    isConnect = true;
                    Log.i(TAG, "连接GOOGLE PLAY 成功");
                }else{
                    Log.i(TAG, "连接GOOGLE PLAY 失败，状态码不对："+billingResult.getResponseCode()+" "+billingResult.getDebugMessage());
                    // A failed setup schedules another connection attempt.
                    tryConnectGoogle();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection clears isConnect and reconnects after the delay.
                tryConnectGoogle();
            }
        });
    }
    /**
     * Sleeps 3000 ms on a new thread, then rebuilds the client on the UI thread; every failure
     * schedules another attempt, with no limit.
     */
    protected void tryConnectGoogle(){
        isConnect = false;
        Log.i(TAG, "连接GOOGLE PLAY 失败，3秒后重新连接");
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    // An interrupted sleep still goes on to reconnect.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        connectGoogle();
                    }
                });
            }
        }).start();
    }

    public SharedPreferences getShare(){
        return context.getSharedPreferences(SAVE_KEY, Context.MODE_PRIVATE);
    }
    /**
     * commit writes synchronously, so the values are on disk before the billing flow starts.
     */
    public void setSkuParam(String sku, String param){
        SharedPreferences.Editor edit = getShare().edit();
        edit.putString("sku", sku);
        edit.putString("param", param);
        edit.commit();
    }
    /**
     * Returns "" when no sku has been stored.
     */
    public String getSku(){
        SharedPreferences share = getShare();
        if(share.contains("sku")) {
            return share.getString("sku", "");
        }else{
            return "";
        }
    }
    /**
     * Returns "" when no param has been stored, and that value is then sent as developerPayload.
     */
    public String getParam(){
        SharedPreferences share = getShare();
        if(share.contains("param")) {
            return share.getString("param", "");
        }else{
            return "";
        }
    }

}
