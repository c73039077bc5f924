// Stand-in for vivo's union SDK VivoExitCallback (not served by any registry here).
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitCancel();

    void onExitConfirm();
}
