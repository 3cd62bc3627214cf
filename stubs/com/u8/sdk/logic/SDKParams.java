/*
 * Stand-in for the U8SDK host's SDK params: the key-value settings the host gives the plug-in.
 */
package com.u8.sdk.logic;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {
    private final Map<String, String> params;

    public SDKParams(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }

    public String getString(String key) {
        return params.get(key);
    }

    @Override
    public String toString() {
        return params.keySet().toString();
    }
}
