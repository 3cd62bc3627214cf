/*
 * Runs one in-app purchase of productId through Google Play Billing, backed by the game server.
 * initView shows a loading dialog and connects a BillingClient. When setup succeeds,
 * initTransaction asks the server to create an order, keeps the returned id in paymentOrderId and
 * launches the Play billing flow with the product's SkuDetails. Play reports the result to
 * onPurchasesUpdated; a purchased item is consumed, then confirmTransaction sends its token and
 * the order id to the server and reports success or error to the game's VGameListener. The public
 * productId, serverId and characterId must be set before the view is built, because both server
 * calls read them.
 */
package vlive.itap.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import vlive.itap.R;
import vlive.itap.VGameListener;
import vlive.itap.VGameSDK;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.repository.ConfirmOrderIAPRepository;
import vlive.itap.domain.repository.CreateOrderIAPRepository;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.gui.core.BaseFragment;
import vlive.itap.model.AppInfo;
import vlive.itap.model.ProductInfo;
import vlive.itap.utils.Logger;
import vlive.itap.utils.Utils;

public class FragmentPayment extends BaseFragment implements PurchasesUpdatedListener {


    /**
     * Built lazily in initBilling and reused if the view is created again; onDestroyView ends the
     * connection only when the client reports ready.
     */
    private BillingClient billingClient;
    /**
     * Server order id as a decimal string, set only when create-order succeeds with a non-zero id;
     * confirmTransaction and its success message read it, so it stays null until that point.
     */
    private String paymentOrderId;
    /**
     * Sent to the server as makercode and used to look up the SkuDetails among the SDK's available
     * products; the caller must assign it before initView runs.
     */
    public String productId;
    public String serverId;
    public String characterId;
    /**
     * The same listener object is passed to every startConnection call, so each successful setup
     * starts a new initTransaction.
     */
    private BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            // A disconnect is only logged and nothing reconnects here; a new connection is made
            // only if initBilling is called again.
            Logger.d(TAG, "onBillingServiceDisconnected");

        }


        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // The BillingClient is ready, start the transaction.
                Logger.d(TAG, "onBillingSetupFinished");
                // Posts to the activity's main executor so initTransaction and the dialogs it may
                // show run on the UI thread, whichever thread delivers this callback.
                ContextCompat.getMainExecutor(getActivity()).execute(new Runnable() {
                    @Override
                    public void run() {
                        initTransaction();
                    }
                });

            } else {
                // Any setup result other than OK ends the payment: the error dialog's button pops
                // the fragment.
                ContextCompat.getMainExecutor(getActivity()).execute(new Runnable() {
                    @Override
                    public void run() {
                        if (getResources() != null) {
                            showDialogWithMessage(null, getString(R.string.sdk_vgame_string_error_init_iap), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onBackPressed();
                                }
                            });
                        }
                    }
                });

            }
        }

    };

    /**
     * Every terminal path in this class ends here, so the loading dialog opened in initView is
     * hidden before the fragment is popped.
     */
    @Override
    public void onBackPressed() {
        hideLoadingDialog();
        if (fragmentNavigation != null) {
            fragmentNavigation.popFragment();

        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected View getViewBinding(LayoutInflater inflater, ViewGroup container) {
        // Reuses the check-login layout; the fragment's own view only serves as a backdrop for the
        // loading dialog and message dialogs.
        return inflater.inflate(R.layout.fragment_check_login, container, false);
    }

    @Override
    protected void initView() {
        // The loading dialog stays visible until onBackPressed, because the repository listeners'
        // showLoading and hideLoading hooks are empty.
        showLoadingDialog();
        initBilling();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (billingClient != null && billingClient.isReady()) {
            Logger.d(TAG, "onDestroyView onBillingServiceDisconnected");

            billingClient.endConnection();
        }
    }


    /**
     * Reached after doRefreshToken, which onFailure calls for code 86; the whole create-order step
     * is retried, and the access token is read again.
     */
    @Override
    public void refreshTokenSuccess() {
        super.refreshTokenSuccess();
        initTransaction();
    }

    @Override
    public void refreshTokenFail(int code, Throwable t) {
        super.refreshTokenFail(code, t);
        onBaseFailure(code, t, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * nhận jwt và gọi url lấy paymentOrderId
     */
    private void initTransaction() {
        // Token and app info are read on every call, so a retry after a token refresh sends the
        // new token.
        String jwt = VGameSDK.getInstance().getAccessToken();
        AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
        if (!TextUtils.isEmpty(jwt)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("jwt", jwt);
            params.put("makercode", productId);
            params.put("os", appInfo.platformOS.toLowerCase());
            params.put("cid", appInfo.clientId);
            params.put("client_id", appInfo.clientId);
            params.put("characterId", characterId);
            params.put("serverId", serverId);

            // Long.class tells the repository to parse the response data as a Long order id.
            new CreateOrderIAPRepository(params).execute(new Listener<BaseResponse<Long>>() {
                @Override
                public void onSuccess(BaseResponse<Long> response) {
                    // A null or 0 order id ends here with no billing flow and no dialog.
                    if (response.getData() != null && response.getData() != 0) {
                        paymentOrderId = String.valueOf(response.getData());
                        Logger.d(TAG, paymentOrderId);

                        // The SkuDetails held in ProductInfo are required to build the billing
                        // flow; a productId absent from the available products goes to the else
                        // branch.
                        ProductInfo productInfo = Utils.findProductInfo(VGameSDK.getInstance().getAvailableProducts(), productId);
                        if (productInfo != null) {
                            // If the client is not ready at this point, no flow is launched and no
                            // event is tracked.
                            if (billingClient != null && billingClient.isReady()) {
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(productInfo.getSkuDetails())
                                        .build();
                                // Uses the activity field from BaseFragment; the purchase outcome
                                // arrives later in onPurchasesUpdated, not as a return value here.
                                billingClient.launchBillingFlow(activity, billingFlowParams);
                                Bundle af_bundle = new Bundle();
                                af_bundle.putString("af_content_id", productId);
                                VGameSDK.getInstance().trackingEvent("af_open_payment_screen", af_bundle);
                            }

                        } else {
                            // A missing product is reported only to the game listener; no dialog
                            // is shown and the fragment stays open.
                            VGameListener vGameListener = VGameSDK.getInstance().getVGameListener();
                            if (vGameListener != null) {
                                vGameListener.onPayProductError(new Error("Không tìm thấy sản phẩm :" + productId));
                            }

                        }

                    }

                }

                @Override
                public void showLoading() {


                }

                @Override
                public void hideLoading() {

                }

                @Override
                public void onFailure(int code, Throwable t) {
                    // Code 86 starts a token refresh that comes back through refreshTokenSuccess
                    // or refreshTokenFail; any other code with a throwable shows its message and
                    // closes; a null throwable leads to no action.
                    if (code == 86) {
                        doRefreshToken();
                    } else if (t != null) {
                        showDialogWithMessage(null, t.getMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onBackPressed();

                            }
                        });
                    }
                }
            }, Long.class);
        } else {
            // With no access token the user is asked to log in, and the dialog's button closes the
            // fragment.
            if (getActivity() != null)
                showDialogWithMessage(null, getString(R.string.sdk_vgame_string_error_need_login), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        }
    }

    // khởi tạo billing
    private void initBilling() {
        // Needs an attached activity because the builder takes it as context.
        if (getActivity() != null) {
            if (billingClient == null) {
                // This fragment is the PurchasesUpdatedListener; enablePendingPurchases lets
                // PENDING purchases reach handlePurchase.
                billingClient = BillingClient.newBuilder(getActivity())
                        .setListener(this)
                        .enablePendingPurchases()
                        .build();

                billingClient.startConnection(this.billingClientStateListener);
            } else {
                // For an existing ready client nothing happens, and initTransaction is not
                // started, since only onBillingSetupFinished triggers it.
                if (!billingClient.isReady()) {
                    billingClient.startConnection(this.billingClientStateListener);

                }
            }
        }
    }

    // xử lý giao dịch của user
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // An OK code with a null list is not handled here: it fails the USER_CANCELED test and
        // falls to the final else, which closes the fragment.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // On cancel, one cancel event is tracked per SKU of each purchase in the list, if any.
            if (list != null) {
                for (Purchase purchase : list) {
                    for (String sku : purchase.getSkus()) {
                        Bundle af_bundle = new Bundle();
                        af_bundle.putString("af_content_id", sku);
                        VGameSDK.getInstance().trackingEvent("af_cancel_purchase", af_bundle);
                    }
                }
            }
            Logger.d(TAG, "Cancel payment");

            onBackPressed();

        } else {
            // Every other response code closes the fragment without notifying the game listener.
            onBackPressed();
        }
    }

    // giao dịch đã thanh toán: tiêu thụ rồi xác nhận order với server,
    // các trạng thái khác báo lỗi cho game
    private void handlePurchase(Purchase purchase) {
        Logger.d(TAG, "handlePurchase");
        VGameListener vGameListener = VGameSDK.getInstance().getVGameListener();
        // Only PURCHASED continues to consume and then server confirmation; PENDING and every
        // other state are reported as errors, and only the other states also track error events.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            consumeAsync(purchase, purchase.getPurchaseToken());
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            if (vGameListener != null) {
                vGameListener.onPayProductError(new Error("Có lỗi trong quá trình thanh toán"));
            }

        } else {
            if (vGameListener != null) {
                vGameListener.onPayProductError(new Error("Có lỗi trong quá trình thanh toán"));
            }

            for (String sku : purchase.getSkus()) {
                Bundle af_bundle = new Bundle();
                af_bundle.putString("af_content_id", sku);
                VGameSDK.getInstance().trackingEvent("af_error_purchase", af_bundle);
            }
        }
    }

    /**
     * Also called again from the retry button in its own failure handler, using the same Purchase.
     */
    private void confirmTransaction(Purchase purchase) {
        Logger.d(TAG, "confirmTransaction");

        HashMap<String, Object> params = new HashMap<>();
        AppInfo appInfo = VGameSDK.getInstance().getAppInfo();

        params.put("jwt", VGameSDK.getInstance().getAccessToken());
        params.put("os", appInfo.platformOS.toLowerCase());
        // transId carries the server order id from initTransaction, and bank_code carries the Play
        // purchase token that the server checks.
        params.put("transId", paymentOrderId);
        params.put("cid", appInfo.clientId);
        params.put("client_id", appInfo.clientId);
        params.put("bank_code", purchase.getPurchaseToken());
        params.put("characterId", characterId);
        params.put("serverId", serverId);

        // Only the first SKU is sent as makercode; with no SKUs the key is left out.
        if (purchase.getSkus().size() > 0) {
            params.put("makercode", purchase.getSkus().get(0));
        }


        new ConfirmOrderIAPRepository(params).execute(new Listener<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> response) {
                VGameListener vGameListener = VGameSDK.getInstance().getVGameListener();

                if (vGameListener != null) {
                    // Reports the fragment's productId, not the SKU on the purchase, with the
                    // server order id.
                    vGameListener.onPayProductSuccess(paymentOrderId, productId);
                }

                // tracking appsflyer
                int sizeOfSkus = purchase.getSkus().size();
                // One purchase event is tracked per SKU that is found among the available
                // products; unknown SKUs are skipped.
                for (int i = 0; i < sizeOfSkus; i++) {
                    Bundle params = new Bundle();
                    String sku = purchase.getSkus().get(i);
                    ProductInfo productInfo = Utils.findProductInfo(VGameSDK.getInstance().getAvailableProducts(), sku);
                    if (productInfo != null) {
                        params.putString("af_content_id", sku);
                        // Receipt id and order id both use the Play order id, not paymentOrderId.
                        params.putString("af_receipt_id", purchase.getOrderId());

                        params.putString("af_order_id", purchase.getOrderId());

                        params.putString("af_quantity", "" + purchase.getQuantity());
                        // Price in micros divided exactly by 1,000,000 and cut down to two decimals; for
                        // example 23990000 micros gives 23.99, and 1234567 gives 1.23 because
                        // RoundingMode.DOWN truncates. The point stays a point in every locale.
                        BigDecimal price = BigDecimal.valueOf(productInfo.getSkuDetails().getPriceAmountMicros(), 6);
                        DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
                        df.setRoundingMode(RoundingMode.DOWN);

                        params.putString("af_revenue", df.format(price));
                        // Currency comes from the same SkuDetails as the price, so amount and code
                        // match.
                        params.putString("af_currency", productInfo.getSkuDetails().getPriceCurrencyCode());
                        VGameSDK.getInstance().trackingEvent("af_purchase", params);
                    }
                }
                // One overall success event keyed by productId follows the per-SKU events.
                Bundle af_bundle = new Bundle();
                af_bundle.putString("af_content_id", productId);
                VGameSDK.getInstance().trackingEvent("af_payment_success", af_bundle);
                // The confirmation dialog's button closes the fragment and ends the flow.
                showDialogWithMessage(null, "Ghi nhận thanh toán " + paymentOrderId + " với sản phẩm " + productId, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();

                    }
                });

            }

            @Override
            public void showLoading() {


            }

            @Override
            public void hideLoading() {

            }

            @Override
            public void onFailure(int code, Throwable t) {
                VGameListener vGameListener = VGameSDK.getInstance().getVGameListener();
                // Positive codes show the server message and report it to the game; -99998 offers
                // a retry or close; other non-positive codes only track error events and leave the
                // fragment open.
                if (code > 0) {
                    showDialogWithMessage(null, t.getMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onBackPressed();

                        }
                    });
                    if (vGameListener != null) {
                        vGameListener.onPayProductError(new Error(t.getMessage()));
                    }
                } else if (code == -99998) {
                    showDialogMessageWith2Action(null, getString(R.string.sdk_vgame_string_error_iap_server),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The retry resends the same purchase token and
                                    // paymentOrderId; the item is already consumed at this point,
                                    // so Play cannot deliver it again.
                                    confirmTransaction(purchase);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onBackPressed();
                                }
                            }
                    );

                }

                // Runs on every failure, including the retryable case, so each failed retry tracks
                // another error event per SKU.
                for (String sku : purchase.getSkus()) {
                    Bundle af_bundle = new Bundle();
                    af_bundle.putString("af_content_id", sku);
                    VGameSDK.getInstance().trackingEvent("af_error_purchase", af_bundle);
                }

            }
        }, Object.class);
    }

    /**
     * Consumes before the server confirms; if the client is not ready, nothing happens and the
     * purchase stays unconsumed with no dialog.
     */
    private void consumeAsync(Purchase purchase, String purchasedToken) {
        Logger.d(TAG, "consumeAsync.purchasedToken:" + purchasedToken);
        if (billingClient != null && billingClient.isReady()) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchasedToken)
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // Only an OK consume result leads to server confirmation.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Handle the success of the consume operation.
                        Logger.d(TAG, "onConsumeResponse OK");
                        // The handler posts to the main looper, so confirmTransaction and its
                        // dialogs run on the UI thread after a 100 ms delay.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                confirmTransaction(purchase);

                            }
                        }, 100);
                    } else {
                        Logger.d(TAG, "onConsumeResponse fail " + billingResult.getDebugMessage());
                        Logger.d(TAG, "onConsumeResponse fail " + billingResult.getResponseCode());

                        // A failed consume shows an error and closes; the server is not told and
                        // the game listener is not called.
                        showDialogWithMessage(null, getString(R.string.sdk_vgame_string_error_iap_google), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onBackPressed();

                            }
                        });
                    }
                }
            };

            // The result arrives asynchronously in the listener above, keyed by the same purchase
            // token.
            billingClient.consumeAsync(consumeParams, listener);

        }

    }


}
