// Stand-in for the ad module's APBaseAD (an ad service, not rebuilt here): the base of the
// banner, interstitial and splash stand-ins, holding the slot id.
package com.veldaro.sdk.ad;

public class APBaseAD {
    private final String slotID;

    protected APBaseAD(String slotID) {
        this.slotID = slotID;
    }

    public String getSlotID() {
        return slotID;
    }
}
