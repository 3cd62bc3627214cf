/*
 * Stand-in for the U8SDK host's pay interface: the members the plug-in implements.
 */
package com.u8.sdk.base;

import com.u8.sdk.logic.PayParams;

public interface IPay {
    boolean isSupportMethod(String method);

    void pay(PayParams payParams);
}
