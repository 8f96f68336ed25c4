/*
 * Tests cover the upgrade dialog opened from the drawer: the redeem code check and store redeem
 * link, a cancelled purchase, the video and share paths to Pro time, an owned "remove_ads"
 * purchase reported by a stubbed billing service, and the dialogs shown across repeated launches.
 * setUp registers a store activity for the redeem URL, so the redeem intent has an activity to
 * resolve to. upgrade() opens the dialog again each time, and each step fetches a fresh one.
 */
package com.obsalio.bbclearningenglish;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.prefs.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private AppPrefs prefs;

    @Before
    public void setUp() {
        Host.start();
        prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication());
        // The store app, which handles its redeem page.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Redeem";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/redeem")), store);
    }

    /**
     * The dialog from the drawer item is taken to be the latest support AlertDialog.
     */
    private AlertDialog upgrade(MainActivity main) throws Exception {
        StartTest.drawer(main, R.id.menu_upgrade);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void buyStaysUnpaidRedeemNeedsACodeAndShareOrVideoGivesProTime() throws Exception {
        MainActivity main = StartTest.openMain();
        assertFalse(prefs.isProMode());
        AlertDialog dialog = upgrade(main);
        assertEquals("Watch a video: 3 days of Pro for free", ((TextView) dialog.findViewById(R.id.txt_try_pro)).getText());

        Host.click(dialog.findViewById(R.id.txt_redeem_code));
        // An empty code sets an error on the input layout. After "ABC123" is entered, the store
        // link carries it as the code query parameter.
        Host.click(dialog.findViewById(R.id.btn_redeem));
        assertEquals("Please enter your code", ((TextInputLayout) dialog.findViewById(R.id.txt_input_redeem)).getError());
        ((EditText) dialog.findViewById(R.id.edt_code_redeem)).setText("ABC123");
        Host.click(dialog.findViewById(R.id.btn_redeem));
        assertEquals("https://play.google.com/redeem?code=ABC123", shadowOf(main).getNextStartedActivityForResult().intent.getDataString());
        // The redeem result comes back under request code 1002 with no data.
        shadowOf(main).callOnActivityResult(1002, Activity.RESULT_OK, null);

        Host.click(upgrade(main).findViewById(R.id.txt_buy_item));
        // Buying goes through an intent sender with request code 1001. A cancelled result with
        // RESPONSE_CODE 1 must leave Pro off.
        Host.waitFor(() -> shadowOf(main).getLastIntentSenderRequest() != null);
        assertEquals(1001, shadowOf(main).getLastIntentSenderRequest().requestCode);
        shadowOf(main).callOnActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertFalse(prefs.isProMode());

        Host.click(upgrade(main).findViewById(R.id.txt_try_pro));
        // Watching the video must turn Pro on and show a toast.
        Host.settle();
        assertTrue(prefs.isProMode());
        assertEquals("You are now a Pro user!", ShadowToast.getTextOfLatestToast());

        // setProTime(0) ends the Pro time gained above, so the share path must grant it again
        // while it opens a chooser.
        prefs.setProTime(0);
        Host.click(upgrade(main).findViewById(R.id.txt_share_social));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(prefs.isProMode());
    }

    @Test
    public void anOwnedPurchaseMakesProAndHidesAdsAndTheUpgradeItem() throws Exception {
        // Binding the billing intent reaches a stub whose getPurchases reports "remove_ads" as
        // owned. Once the preferences record the purchase, Pro must be on, the upgrade item hidden
        // and the ads container GONE.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"),
                new IInAppBillingService.Stub(RuntimeEnvironment.getApplication()) {
                    @Override
                    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                        // The base result is reused, with only the owned item list added.
                        Bundle owned = super.getPurchases(apiVersion, packageName, type, token);
                        owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Collections.singletonList("remove_ads")));
                        return owned;
                    }
                });
        MainActivity main = StartTest.openMain();
        Host.waitFor(() -> prefs.hasPurchasedAds());
        Host.settle();
        assertTrue(prefs.isProMode());
        assertFalse(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menu_upgrade).isVisible());
        assertEquals(android.view.View.GONE, main.findViewById(R.id.adsContainer).getVisibility());
    }

    @Test
    public void whatsNewShowsOncePerVersionThenThePurchaseNagComes() throws Exception {
        // The preferences persist across launches in one test. The first launch shows no dialog,
        // the second the what's-new dialog, and the third the remove-ads prompt, whose positive
        // button opens the upgrade dialog. The fourth launch shows no prompt.
        assertFalse(Host.describe(StartTest.openMain()).contains("Dialog:"));
        assertTrue(Host.describe(StartTest.openMain()).contains("  What's new v3.0"));
        MainActivity third = StartTest.openMain();
        assertTrue(Host.describe(third).contains("  Remove ads"));
        Host.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txt_buy_item));
        assertFalse(Host.describe(StartTest.openMain()).contains("  Remove ads"));
    }
}
