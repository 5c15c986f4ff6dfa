/*
 * Checks sharing and customer support through BelnezaSdk and the plug-in activity. Sharing must
 * report failure until the config has loaded, and after that open a chooser wrapping a send
 * intent. Support opens the V5 chat with the user's details, falls back to a mail intent when V5
 * cannot open the chat, and shows an error dialog when no mail app is found.
 */
package com.belneza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belneza.unityPlugin.PluginActivity;
import com.v5kf.client.V5ClientAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/**
 * Share, and customer support through the V5 chat or mail.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSupportTest {
	@Rule
	public final TestSupport t = new TestSupport();

	@Test
	public void shareOpensTheShareSheetOnceTheConfigIsLoaded() {
		final Boolean[] result = new Boolean[1];
		// init is called without waiting, so the config is still loading when the share below
		// runs.
		BelnezaSdk.init(t.activity, TestSupport.APP_KEY, TestSupport.SECRET, "en", coin -> {});
		// The callback must run before shareMessage returns. Otherwise result[0] stays null and
		// assertFalse throws while unboxing it.
		BelnezaSdk.shareMessage(t.activity, "s", "m", "", new ShareCallback() {
			public void onShare(boolean ok) {
				result[0] = ok;
			}
		});
		assertFalse(result[0]);

		TestSupport.waitFor(() -> BelnezaSdk.isConfigLoad);
		PluginActivity.Share("Belneza", "Come and play", "https://example.invalid/share.png");
		// The share sheet is a chooser started for result with SHARE_RC; the send intent rides in
		// its EXTRA_INTENT.
		ShadowActivity.IntentForResult started = shadowOf(t.activity).getNextStartedActivityForResult();
		assertEquals(BelnezaSdk.SHARE_RC, started.requestCode);
		Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Belneza", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The message and the image URL are joined by a newline.
		assertEquals("Come and play\nhttps://example.invalid/share.png", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void supportOpensTheChatOrFallsBackToMail() {
		// These three meta-data entries let the SDK reach V5 for the chat.
		TestSupport.setMetaData("V5_SITE", "site-1");
		TestSupport.setMetaData("V5_ACCOUNT", "account-1");
		TestSupport.setMetaData("V5_APPID", "v5-app-1");
		t.login();
		String uid = BelnezaSdk.currentUser.getUid();
		PluginActivity.Support("Hero", "100", "5");
		// The chat entry carries the user's uid followed by the map built from the Support
		// arguments.
		assertEquals(uid + " {Name=Hero, Coin=100, Gem=5}", V5ClientAgent.chats.get(0));
		assertEquals("site-1", V5ClientAgent.site);

		// V5 can't open the chat: mail instead.
		V5ClientAgent.site = null;
		BelnezaSdk.contactCS(t.activity, Collections.singletonMap("Coin", "100"));
		ShadowActivity.IntentForResult started = shadowOf(t.activity).getNextStartedActivityForResult();
		Intent mail = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:cs@support.example", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Belneza support request ("));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The mail body starts with the package, version code and name, and device id, then the
		// uid and each map entry, and ends with the localized support text.
		assertTrue(text.startsWith("Package: com.belneza\nVersion code: 26\nVersion name: 26\nDevice ID: " + BelnezaSdk.deviceId));
		assertTrue(text.contains("UID: " + uid + "\nCoin: 100\n"));
		assertTrue(text.endsWith(Language.show(R.string.email_cs_body)));

		// No mail app: the error.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		BelnezaSdk.mailCS(t.activity, null);
		assertEquals("No mail app found. Please write to cs@support.example.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
