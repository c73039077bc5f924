// Stand-in for the Pailedi pay SDK's PayInfo (not served by any registry here). Setters as
// AppicPayActivity.payPailedi calls them; JGSDK reads the order back.
package com.pld.paysdk.old.model;

/**
 * Holds the fields of one payment; only the order can be read back, and JGSDK's Pay returns it in
 * its unpaid answer.
 */
public class PayInfo {
    private String order;
    private float money;
    private String productName;
    private String productId;
    private String gold;
    private String rolename;
    private String roleid;
    private String extraInfo;
    private String serverid;

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }
}
