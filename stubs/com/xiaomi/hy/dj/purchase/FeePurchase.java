// Stand-in for Xiaomi's HyDJ game pay SDK FeePurchase (not served by any registry here). Setters
// as AppicPayActivity.startXiaomiPay calls them.
package com.xiaomi.hy.dj.purchase;

public class FeePurchase {
    private String cpOrderId;
    private String feeValue;
    private String displayName;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setFeeValue(String feeValue) {
        this.feeValue = feeValue;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
