package com.belneza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.belneza.unityPlugin.PluginActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/**
 * Before each test: starts the platform stand-in and the plug-in's activity as a game would, and puts the SDK's and
 * the stand-ins' static state back as it was when first loaded, since Robolectric keeps classes
 * loaded between tests.
 */
public class TestSupport extends ExternalResource {
	public static final String APP_KEY = "app-key-1", SECRET = "secret-1";

	private static final String[] PACKAGES = {"com/belneza", "com/belneza/unityPlugin", "com/unity3d/player", "com/google/android/gms/games",
			"com/google/android/gms/analytics", "com/appsflyer", "com/gameanalytics/sdk", "com/google/firebase/analytics",
			"com/google/firebase/messaging", "com/facebook", "com/v5kf/client", "com/adnetwork", "com/android/billingclient/api"};
	private static Map<Field, Object> pristine;

	public PlatformServer server;
	public PluginActivity activity;
	public final List<Integer> coins = new ArrayList<Integer>();

	@Override
	protected void before() throws Exception {
		resetStatics();
		server = new PlatformServer(APP_KEY, SECRET).start();
		setMetaData("BELNEZA_API_URL", server.getUrl());
		setMetaData("com.google.android.gms.games.CLIENT_ID", "client-1.apps.example");
		activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
	}

	/** BelnezaSdk.init as the game calls it, then waits for the config. */
	public void init() {
		BelnezaSdk.init(activity, APP_KEY, SECRET, "en", coins::add);
		waitFor(() -> BelnezaSdk.isConfigLoad);
	}

	/** init, then BelnezaSdk.login; waits for the user and the offer list. */
	public BelnezaUser login() {
		init();
		final BelnezaUser[] user = new BelnezaUser[1];
		BelnezaSdk.login(activity, new LoginCallback() {
			public void onLogin(BelnezaUser u) {
				user[0] = u;
			}
		});
		waitFor(() -> user[0] != null && !BelnezaSdk.offerList.isEmpty() && BelnezaSdk.isUserConfigFetch);
		return user[0];
	}

	/** Stops the server and lets the replies still in flight arrive while this test's state stands. */
	@Override
	protected void after() {
		server.stop();
		settle();
	}

	public static void setMetaData(String key, String value) {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		android.content.pm.ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(pkg).applicationInfo;
		if (info.metaData == null) {
			info.metaData = new Bundle();
		}
		info.metaData.putString(key, value);
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached");
	}

	/** Lets replies in flight arrive, then the main looper's clock run on, firing what falls due. */
	public static void advance(int seconds) {
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Runs the main looper for 300 ms of real time, so replies in flight arrive. */
	public static void settle() {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void resetStatics() throws Exception {
		if (pristine == null) {
			pristine = new HashMap<Field, Object>();
			ClassLoader loader = TestSupport.class.getClassLoader();
			File classes = new File(loader.getResource("com/belneza/BelnezaSdk.class").toURI()).getParentFile().getParentFile().getParentFile();
			List<Class<?>> all = new ArrayList<Class<?>>();
			all.add(Class.forName("com.google.android.gms.common.api.GoogleApiClient", true, loader));
			for (String pkg : PACKAGES) {
				for (File file : new File(classes, pkg).listFiles()) {
					if (file.getName().endsWith(".class")) {
						all.add(Class.forName(pkg.replace('/', '.') + "." + file.getName().replace(".class", ""), true, loader));
					}
				}
			}
			for (Class<?> c : all) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
						field.setAccessible(true);
						pristine.put(field, field.get(null));
					}
				}
			}
		}
		for (Map.Entry<Field, Object> entry : pristine.entrySet()) {
			Field field = entry.getKey();
			Object value = entry.getValue();
			if (!Modifier.isFinal(field.getModifiers())) {
				field.set(null, value);
			}
			if (value instanceof Collection) {
				((Collection<?>) value).clear();
			} else if (value instanceof Map) {
				((Map<?, ?>) value).clear();
			}
		}
	}
}
