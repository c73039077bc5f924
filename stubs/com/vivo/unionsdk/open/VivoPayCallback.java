// Stand-in for vivo's union SDK VivoPayCallback (not served by any registry here).
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(String orderNumber, boolean success, String errorMsg);
}
