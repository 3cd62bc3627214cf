/*
 * Stand-in for the U8SDK host's payment order: the ids that the plug-in reads, set by the host.
 */
package com.u8.sdk.logic;

public class PayParams {
    private String productId;
    private String roleId;
    private String serverId;
    private String orderID;

    public PayParams(String productId, String roleId, String serverId, String orderID) {
        this.productId = productId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.orderID = orderID;
    }

    public String getProductId() {
        return productId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getOrderID() {
        return orderID;
    }
}
