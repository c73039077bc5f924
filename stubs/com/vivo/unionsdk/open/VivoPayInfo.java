// Stand-in for vivo's union SDK VivoPayInfo (not served by any registry here). Written from
// AppicPayActivity.payVivo, which passes name, description, price, sign, token, nonce and null.
package com.vivo.unionsdk.open;

public class VivoPayInfo {
    private final String productName;
    private final String productDesc;
    private final String price;
    private final String sign;
    private final String token;
    private final String nonce;
    private final String extra;

    public VivoPayInfo(String productName, String productDesc, String price, String sign,
                       String token, String nonce, String extra) {
        this.productName = productName;
        this.productDesc = productDesc;
        this.price = price;
        this.sign = sign;
        this.token = token;
        this.nonce = nonce;
        this.extra = extra;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "VivoPayInfo{productName=" + productName + ", price=" + price + ", token=" + token + "}";
    }
}
