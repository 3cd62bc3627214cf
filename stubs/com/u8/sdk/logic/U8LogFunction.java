/*
 * Stand-in for the U8SDK host's log call: the code of the game step that the host reports.
 */
package com.u8.sdk.logic;

public class U8LogFunction {
    private final int logType;

    public U8LogFunction(int logType) {
        this.logType = logType;
    }

    public int getLogType() {
        return logType;
    }
}
