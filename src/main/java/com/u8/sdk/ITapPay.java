/*
 * Pay plugin that logs each pay request and hands it to the ITapSDK singleton; isSupportMethod
 * answers false for every method name.
 */
package com.u8.sdk;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.base.IPay;
import com.u8.sdk.logic.PayParams;

public class ITapPay implements IPay {

    public ITapPay(Activity context) {
        Log.d("u8sdk", "ITapPay: ");
    }

    @Override
    public boolean isSupportMethod(String s) {
        return false;
    }

    @Override
    public void pay(PayParams payParams) {
        Log.d("u8sdk", "pay: ");
        ITapSDK.getInstance().pay(payParams);
    }

}
