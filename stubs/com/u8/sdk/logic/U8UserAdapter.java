/*
 * Stand-in for the U8SDK host's user adapter: the user calls a plug-in may handle, doing nothing
 * until the plug-in overrides them.
 */
package com.u8.sdk.logic;

public abstract class U8UserAdapter {
    public boolean isSupportMethod(String method) {
        return false;
    }

    public void login() {
    }

    public void logout() {
    }

    public void submitExtraData(UserExtraData extraData) {
    }

    public void submitLogFunction(U8LogFunction logFunction) {
    }

    public void externalLinks() {
    }
}
