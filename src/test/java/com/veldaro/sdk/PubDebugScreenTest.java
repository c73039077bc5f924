/*
 * Runs the publisher debug activity under Robolectric and checks the screen's views against the
 * served PubConfig. The first test grants the phone-state permission and inits the publisher layer
 * before building the activity, then waits for the IAP list, buys through the cashier dialog,
 * redeems a code and clears the log. The second test builds the same activity with no init. The
 * text and log helpers read a TextView's current text, so every check sees what the screen shows
 * at that moment.
 */
package com.veldaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldaro.sdk.pub.R;
import com.veldaro.sdk.pub.activity.APPubDebugActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J13 the pub debug screen: config, IAP list with buy buttons, redeem field and log. */
@RunWith(RobolectricTestRunner.class)
public class PubDebugScreenTest extends GameHarness {

    @Test
    public void screenShowsPubConfigAndIapsAndRunsBuyAndRedeem() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        initPub();
        // setup() takes the activity through create, start and resume, so the views are filled
        // before the assertions read them.
        Activity screen = track(Robolectric.buildActivity(APPubDebugActivity.class).setup()).get();

        assertEquals("vivo", text(screen, R.id.appic_pub_debug_channelNameView));
        assertEquals("开启", text(screen, R.id.appic_pub_debug_paySwitchView));
        assertEquals("开启", text(screen, R.id.appic_pub_debug_codeSwitchView));
        String preorderApi = text(screen, R.id.appic_pub_debug_presalAPIView);
        assertTrue(preorderApi, preorderApi.startsWith(server.baseUrl()));
        // The preorder and complete payment apis get different URLs, though both start at the
        // local server's base URL.
        assertNotEquals(preorderApi, text(screen, R.id.appic_pub_debug_completOrderAPIView));
        assertTrue(text(screen, R.id.appic_pub_debug_codeAPIView).startsWith(server.baseUrl()));

        ListView list = screen.findViewById(R.id.appic_pub_debug_iapListView);
        // The list fills asynchronously, so the test polls until it is visible with one row for
        // each of the three IAPs.
        await("the IAP list", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
        // The title ends with the IAP count in brackets, here "(3)".
        assertTrue(text(screen, R.id.appic_pub_debug_iapListTitleView).endsWith("(3)"));
        View row = list.getChildAt(0);
        assertEquals("coins_small", ((TextView) row.findViewById(R.id.iapIDView)).getText().toString());
        assertEquals("vivo_coins_small", ((TextView) row.findViewById(R.id.channelIAPIDView)).getText().toString());
        assertEquals("金币小包", ((TextView) row.findViewById(R.id.iapNameView)).getText().toString());

        // buy runs the purchase: the cashier dialog, closed by the player
        row.findViewById(R.id.iapBuyBtn).performClick();
        await("the cashier dialog", () -> latestDialog() != null && latestDialog().isShowing());
        latestDialog().findViewById(R.id.appic_pay_dialog_closeBtn).performClick();
        // Closing the cashier dialog ends the purchase, and the log then shows error code 55005.
        assertTrue(log(screen), log(screen).contains("错误码：55005"));

        screen.findViewById(R.id.appic_pub_debug_codeSwitchBtn).performClick();
        // With an empty code field the button only shows a toast asking for a code first.
        assertEquals("请首先输入兑换码", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.appic_pub_debug_codeEditView)).setText(" NOADS7 ");
        screen.findViewById(R.id.appic_pub_debug_codeSwitchBtn).performClick();
        // The field held " NOADS7 " with spaces, and the log names "NOADS7", so the screen trims
        // the code before redeeming it.
        await("the redeem result", () -> log(screen).contains("使用兑换码成功：兑换码：NOADS7"));
        // The log includes the server's voucher data as JSON.
        assertTrue(log(screen), log(screen).contains("\"days\":7"));

        screen.findViewById(R.id.appic_pub_debug_clearLogBtn).performClick();
        assertEquals("", log(screen));
    }

    @Test
    public void screenWithoutPubConfigShowsOnlyTheNoConfigNotice() {
        // No init has run here, so the screen has no PubConfig to show.
        Activity screen = track(Robolectric.buildActivity(APPubDebugActivity.class).setup()).get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.appic_pub_debug_noConfigView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.appic_pub_debug_contentLayout).getVisibility());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String log(Activity screen) {
        return text(screen, R.id.appic_pub_debug_logView);
    }
}
