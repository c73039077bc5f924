/*
 * Gives typed access to the SDK's "PubConfig" settings, which are loaded from local storage
 * through the core config loader. getInstance reloads the stored copy on each call and rebuilds a
 * shared static instance only when the loaded copy differs from the cached one. Every getter reads
 * that static instance rather than the object it is called on, so getInstance must run first.
 * Payment values sit under a nested "payment_config" map and channel values under
 * "channel_config". The getters return null, false or an empty list when a key is missing or has
 * the wrong type.
 */
package com.veldaro.sdk.pub.utils;

import android.content.Context;

import com.veldaro.sdk.core.utils.APConfig;
import com.veldaro.sdk.core.utils.CoreUtils;
import com.veldaro.sdk.pub.APIAP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PubConfig extends APConfig {
    public static final String CONFIG_NAME = "PubConfig";
    /**
     * Holds the single parsed config that all instance getters read. It stays null until the first
     * getInstance call.
     */
    private static PubConfig cachedConfig = null;

    public PubConfig(JSONObject config, String configMD5) {
        super(config, configMD5);
    }

    /**
     * A new PubConfig is built and parse() is called only when checkEqual reports that the stored
     * copy differs from the cached one. Otherwise the existing parsed instance is returned and its
     * parsing work is reused.
     */
    public static PubConfig getInstance(Context context) {
        APConfig config = CoreUtils.loadConfigFromLocal(context, CONFIG_NAME);

        if (!config.checkEqual(cachedConfig)) {
            cachedConfig = new PubConfig(config.getConfigObject(), config.getConfigMD5());
            cachedConfig.parse();
        }
        return cachedConfig;
    }

    /**
     * Returns true for a whole number of 1 or more. For example, "2" gives true, while "0" or
     * "abc" gives false. The value is not trimmed here, so " 1" fails to parse and gives false,
     * unlike isPaymentEnabled.
     */
    public boolean isVoucherEnabled() {
        try {
            return Integer.parseInt(cachedConfig.getMap().get("voucher").toString()) >= 1;
        } catch (Exception e) {
            return false;
        }
    }

    public String getVoucherRedeemApi() {
        try {
            return cachedConfig.getMap().get("voucher_redeem_api").toString().trim();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * All the payment getters follow one pattern. They fetch the nested "payment_config" map, read
     * one key and trim it. A missing map or key, or a non-map value, raises an exception that is
     * caught and turned into null.
     */
    public String getPaymentPreorderApi() {
        try {
            Map<String, Object> paymentConfig = (Map<String, Object>) cachedConfig.getMap().get("payment_config");
            return paymentConfig.get("payment_preorder_api").toString().trim();
        } catch (Exception e) {
            return null;
        }
    }

    public String getPaymentCurrency() {
        try {
            Map<String, Object> paymentConfig = (Map<String, Object>) cachedConfig.getMap().get("payment_config");
            return paymentConfig.get("payment_currency").toString().trim();
        } catch (Exception e) {
            return null;
        }
    }

    public String getPaymentContactInfo() {
        try {
            Map<String, Object> paymentConfig = (Map<String, Object>) cachedConfig.getMap().get("payment_config");
            return paymentConfig.get("payment_contact_info").toString().trim();
        } catch (Exception e) {
            return null;
        }
    }

    public String getPaymentMerchantName() {
        try {
            Map<String, Object> paymentConfig = (Map<String, Object>) cachedConfig.getMap().get("payment_config");
            return paymentConfig.get("payment_merchant_name").toString().trim();
        } catch (Exception e) {
            return null;
        }
    }

    public String getPaymentCompleteApi() {
        try {
            Map<String, Object> paymentConfig = (Map<String, Object>) cachedConfig.getMap().get("payment_config");
            return paymentConfig.get("payment_complete_api").toString().trim();
        } catch (Exception e) {
            return null;
        }
    }

    public String getPaymentVerifyApi() {
        try {
            Map<String, Object> paymentConfig = (Map<String, Object>) cachedConfig.getMap().get("payment_config");
            return paymentConfig.get("payment_verify_api").toString().trim();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The value is trimmed before parsing, so " 1 " counts as enabled. Any missing or non-numeric
     * value counts as disabled.
     */
    public boolean isPaymentEnabled() {
        try {
            return Integer.parseInt(cachedConfig.getMap().get("payment").toString().trim()) >= 1;
        } catch (Exception e) {
            return false;
        }
    }

    public String getPaymentAppName() {
        try {
            Map<String, Object> paymentConfig = (Map<String, Object>) cachedConfig.getMap().get("payment_config");
            return paymentConfig.get("payment_app_name").toString().trim();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each call builds a new list of new PaymentCashier objects from the raw "payment_cashier"
     * list, so a caller can change the result without touching other callers. A failure to reach
     * that list is swallowed here, and the null check below then returns an empty list.
     */
    public List<PaymentCashier> getPaymentCashiers() {
        List<PaymentCashier> cashiers = new ArrayList<PaymentCashier>();
        List<Object> cashierConfig = null;
        try {
            Map<String, Object> paymentConfig = (Map<String, Object>) cachedConfig.getMap().get("payment_config");
            cashierConfig = (List<Object>) paymentConfig.get("payment_cashier");
        } catch (Exception e) {
        }

        if (cashierConfig == null) {
            return cashiers;
        }

        for (int i = 0; i < cashierConfig.size(); i++) {
            PaymentCashier cashier = new PaymentCashier();
            Map<String, Object> pair = (Map<String, Object>) cashierConfig.get(i);
            cashier.provider = (String) pair.get("provider");
            cashier.providerIcon = (String) pair.get("provider_icon");
            cashier.providerName = (String) pair.get("provider_name");
            cashier.iaps = parseProviderIaps(pair);
            cashiers.add(cashier);
        }
        return cashiers;
    }

    /**
     * Scans the freshly parsed cashiers and returns the first whose provider equals the argument,
     * or null if none matches.
     */
    public PaymentCashier getCashierByProvider(String provider) {
        List<PaymentCashier> cashiers = getPaymentCashiers();
        for (PaymentCashier cashier : cashiers) {
            if (cashier.getProvider().equals(provider)) {
                return cashier;
            }
        }
        return null;
    }

    /**
     * Turns a cashier's "provider_iap" list into APIAP items. A missing or non-list value gives an
     * empty list, and entries that are not maps are skipped. If an entry lacks a field or has a
     * price that does not parse, its stack trace is printed and only that entry is dropped.
     */
    private List<APIAP> parseProviderIaps(Map<String, Object> pair) {
        List<APIAP> list = new ArrayList<APIAP>();
        Object iaps = pair.get("provider_iap");
        if (iaps != null && (iaps instanceof List<?>)) {
            List<?> iapList = (List<?>) iaps;
            for (int i = 0; i < iapList.size(); i++) {
                Object obj = iapList.get(i);
                if (obj instanceof Map<?, ?>) {
                    try {

                        String iapID = ((Map<?, ?>) obj).get("iap_id")
                                .toString();
                        String iapProviderID = ((Map<?, ?>) obj)
                                .get("provider_iap_id").toString();
                        String iapProductName = ((Map<?, ?>) obj)
                                .get("provider_iap_name").toString();
                        // Converts a decimal price string to whole cents. For example, "9.99"
                        // becomes 999.0 and then 999. The rounding absorbs float error, such as
                        // "0.07" giving 7.0000005, which rounds to 7.
                        int iapCents = Math.round(100 * Float
                                .parseFloat(((Map<?, ?>) obj).get("provider_iap_price").toString()));
                        APIAP iap = new APIAP(iapID, iapProviderID,
                                iapProductName, iapCents);
                        list.add(iap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        return list;
    }

    /**
     * Serializable description of one payment provider and its items. Only parseProviderIaps fills
     * in iaps, so a cashier made with these constructors has a null item list.
     */
    public static class PaymentCashier implements Serializable {
        private String provider;
        private String providerIcon;
        private String providerName;
        private List<APIAP> iaps;

        public PaymentCashier() {
            this(null, null, null);
        }

        public PaymentCashier(String provider, String providerIcon, String providerName) {
            this.provider = provider;
            this.providerIcon = providerIcon;
            this.providerName = providerName;
        }

        public String getProvider() {
            return provider;
        }

        public String getProviderIcon() {
            return providerIcon;
        }

        public String getProviderName() {
            return providerName;
        }

        public List<APIAP> getIaps() {
            return iaps;
        }

        /**
         * Returns null when there are no items or when no item id equals the argument, and
         * otherwise returns the first match.
         */
        public APIAP getIapById(String id) {

            if (iaps == null || iaps.size() == 0)
                return null;

            for (APIAP iap : iaps) {
                if (iap.getIapID().equals(id))
                    return iap;
            }
            return null;
        }

    }

    /**
     * Returns null when "channel_config" is absent, and also when it is not a map, because the
     * failed cast is caught.
     */
    public Map<String, Object> getChannelConfig() {
        try {
            return (Map<String, Object>) cachedConfig.getMap().get("channel_config");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The channel getters share one pattern: a missing config or key gives null. Unlike the
     * payment getters, their values are returned without trimming.
     */
    public String getChannelName(){
        try{
            return getChannelConfig().get("channel_name").toString();
        }catch(Exception e){
            return null;
        }
    }

    public String getChannelAppId(){
        try{
            return getChannelConfig().get("channel_appid").toString();
        }catch(Exception e){
            return null;
        }
    }

    public String getChannelAppSecret(){
        try{
            return getChannelConfig().get("channel_appsecret").toString();
        }catch(Exception e){
            return null;
        }
    }

    public String getChannelAppKey(){
        try{
            return getChannelConfig().get("channel_appkey").toString();
        }catch(Exception e){
            return null;
        }
    }
}
