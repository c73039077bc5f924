// Stand-in for the Baidu (Duoku) single-game SDK's GamePropsInfo (not served by any registry
// here). Written from AppicPayActivity.payBaidu: the item to pay for.
package com.duoku.platform.single.item;

public class GamePropsInfo {
    private final String propsId;
    private final float price;
    private final String title;
    private final String orderId;

    public GamePropsInfo(String propsId, float price, String title, String orderId) {
        this.propsId = propsId;
        this.price = price;
        this.title = title;
        this.orderId = orderId;
    }
}
