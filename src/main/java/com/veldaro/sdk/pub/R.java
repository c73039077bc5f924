package com.veldaro.sdk.pub;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int appic_pay_bg = 2131099719;
        public static final int appic_pay_close = 2131099720;
        public static final int appic_pay_icon_alipay = 2131099721;
        public static final int appic_pay_icon_default = 2131099722;
        public static final int appic_pay_icon_qq = 2131099723;
        public static final int appic_pay_icon_wx = 2131099724;

        private drawable() {
        }
    }

    public static final class id {
        public static final int appic_pay_check_failedBtn = 2131165210;
        public static final int appic_pay_check_phoneView = 2131165211;
        public static final int appic_pay_check_recheckBtn = 2131165212;
        public static final int appic_pay_dialog_closeBtn = 2131165213;
        public static final int appic_pay_dialog_contactView = 2131165214;
        public static final int appic_pay_dialog_methodLayout = 2131165215;
        public static final int appic_pay_dialog_moneyView = 2131165216;
        public static final int appic_pay_dialog_productView = 2131165217;
        public static final int appic_pay_dialog_titleView = 2131165218;
        public static final int appic_pay_item_iconView = 2131165219;
        public static final int appic_pay_item_nameView = 2131165220;
        public static final int appic_pay_paying_closeBtn = 2131165221;
        public static final int appic_pay_paying_tipsView = 2131165222;
        public static final int appic_pay_paying_webView = 2131165223;
        public static final int appic_pub_debug_channelNameView = 2131165224;
        public static final int appic_pub_debug_clearLogBtn = 2131165225;
        public static final int appic_pub_debug_codeAPIView = 2131165226;
        public static final int appic_pub_debug_codeEditView = 2131165227;
        public static final int appic_pub_debug_codeSwitchBtn = 2131165228;
        public static final int appic_pub_debug_codeSwitchView = 2131165229;
        public static final int appic_pub_debug_completOrderAPIView = 2131165230;
        public static final int appic_pub_debug_contentLayout = 2131165231;
        public static final int appic_pub_debug_iapListTitleView = 2131165232;
        public static final int appic_pub_debug_iapListView = 2131165233;
        public static final int appic_pub_debug_iapProgressView = 2131165234;
        public static final int appic_pub_debug_iapTipView = 2131165235;
        public static final int appic_pub_debug_logView = 2131165236;
        public static final int appic_pub_debug_noConfigView = 2131165237;
        public static final int appic_pub_debug_paySwitchView = 2131165238;
        public static final int appic_pub_debug_presalAPIView = 2131165239;
        public static final int appic_pub_permission_tips_grantBtn = 2131165240;
        public static final int channelIAPIDView = 2131165253;
        public static final int iapBuyBtn = 2131165271;
        public static final int iapIDView = 2131165272;
        public static final int iapMoneyView = 2131165273;
        public static final int iapNameView = 2131165274;
        public static final int pay_dialog_title = 2131165296;

        private id() {
        }
    }

    public static final class layout {
        public static final int appic_pay_check = 2131296281;
        public static final int appic_pay_dialog = 2131296282;
        public static final int appic_pay_item = 2131296283;
        public static final int appic_pay_paying = 2131296284;
        public static final int appic_pub_debug = 2131296285;
        public static final int appic_pub_permission_tips = 2131296286;
        public static final int item_appic_pub_iap_debug = 2131296290;

        private layout() {
        }
    }

    public static final class style {
        public static final int appic_paySelectDialog = 2131427648;
        public static final int appic_payingDialog = 2131427649;


        private style() {
        }
    }
}
