/*
 * Drives Unity's billing calls on PluginActivity against a stubbed BillingClient. Each answer is
 * read from the last message sent to UnityPlayer. Purchase answers are a tag followed by fields
 * split by <sp>; subscription and status answers put <tgsp> after the tag, and listed items end
 * with <end>. BillingClient.setPaying switches the stub between leaving purchases unpaid and
 * completing them. After BelnezaSdk.onDestroy, billing calls answer as failures.
 */
package com.belneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.belneza.unityPlugin.PluginActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Billing through the Unity bridge: purchases, subscriptions, their status, item details.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Per-test rule holding the activity that billing runs on.
	 */
	@Rule
	public final TestSupport t = new TestSupport();

	@Before
	public void setUp() throws Exception {
		// Billing needs only init here, with no login.
		t.init();
	}

	private String lastMessage() {
		// A UnityPlayer message is an array whose index 2 holds the payload, and the newest is at
		// the end of the list; with no message sent this throws.
		return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2];
	}

	@Test
	public void purchasesAreUnpaidUntilTheStoreIsSetToPay() throws Exception {
		PluginActivity.IABPurchase("Shop", "OnPurchase", "t1", "coins_100", "pid-1");
		// While the stub does not pay, the purchase reports false with null in the id field.
		assertEquals("t1<sp>false<sp>null<sp>coins_100", lastMessage());
		PluginActivity.Subscribe("Shop", "OnSubscribe", "t2", "vip_month", "pid-2");
		assertEquals("t2<tgsp>false<sp>null<sp>null<sp>vip_month", lastMessage());

		// From here on the stub completes purchases.
		BillingClient.setPaying(true);
		PluginActivity.IABPurchase("Shop", "OnPurchase", "t3", "coins_100", "pid-3");
		// A paid purchase reports true with an id matching the pattern, followed by the product.
		assertTrue(lastMessage().matches("t3<sp>true<sp>GPA\\.[-0-9a-f]+<sp>coins_100"));
		PluginActivity.Subscribe("Shop", "OnSubscribe", "t4", "vip_month", "pid-4");
		// The subscription answer carries a numeric field before the id.
		assertTrue(lastMessage().matches("t4<tgsp>true<sp>259(1|2)\\d{3}<sp>GPA\\.[-0-9a-f]+<sp>vip_month"));
		// The subscription is the second stored purchase, and it keeps the payload that Unity
		// passed.
		assertEquals("pid-4", new BillingClient(t.activity).queryPurchases().get(1).developerPayload);

		PluginActivity.Subscribe("Shop", "OnSubscribe", "t5", "vip_trial", "pid-5");
		// The status query runs more than a second after the trial subscription is made.
		Thread.sleep(1100);
		PluginActivity.QuerySubscriptionStatus("Shop", "OnStatus", "t6", new String[] {"vip_month", "vip_unknown", "vip_trial"});
		// Each product is reported as name, active flag and number. The unknown product and the
		// trial both report false and 0.
		assertTrue(lastMessage().matches("t6<tgsp>vip_month<sp>true<sp>259(1|2)\\d{3}<end>vip_unknown<sp>false<sp>0<end>vip_trial<sp>false<sp>0<end>"));
		PluginActivity.QueryIAB("Shop", "OnItems", "t7", new String[] {"coins_100"});
		// An item is listed as id, type, price text, price in micros (990000 for 0.99), currency,
		// title and description.
		assertEquals("t7<br>coins_100<sp>inapp<sp>US$0.99<sp>990000<sp>USD<sp>100 coins<sp>A bag of 100 coins<end>", lastMessage());
	}

	@Test
	public void billingIsRefusedOnceLetGo() {
		// Ends the billing connection before any call is made.
		BelnezaSdk.onDestroy(t.activity);
		BillingClient.setPaying(true);
		PluginActivity.IABPurchase("Shop", "OnPurchase", "t1", "coins_100", "pid-1");
		// Even with the stub paying, the purchase fails.
		assertEquals("t1<sp>false<sp>null<sp>coins_100", lastMessage());
		PluginActivity.QueryIAB("Shop", "OnItems", "t2", new String[] {"coins_100"});
		// The item query answers with only its tag and no items.
		assertEquals("t2<br>", lastMessage());
		// Starting from a non-null list lets the assertion tell a null answer from a callback that
		// never ran.
		final ArrayList<?>[] status = new ArrayList<?>[] {new ArrayList<Object>()};
		BelnezaSdk.getSubscriptionItemsStatusWithGoogleBilling(t.activity, new ArrayList<String>(Arrays.asList("vip_month")), new GetSubscriptionItemsStatusCallback() {
			public void onGetSubscriptionItemsStatus(ArrayList<GoogleBillingSubscriptionItemStatus> infos) {
				status[0] = infos;
			}
		});
		assertEquals(null, status[0]);
	}
}
