/*
 * Stand-in for the U8SDK host's log service; the plug-in only starts and stops it.
 */
package com.u8.sdk.log;

import android.content.Context;

public class Log {
    public static void init(Context context) {
    }

    public static void destory() {
    }
}
