package com.braverex.ewall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.Gallery;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/** Test helper: the stand-in behind the proxy setting, and the screens as the launcher joins them. */
public final class App {

	static BackendServer backend;

	/** starts the stand-in once and points the JVM's proxy setting at it */
	public static BackendServer backend() throws IOException {
		if (backend == null) {
			backend = BackendServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + backend.getPort());
		return backend;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** the launcher's intent, as Android starts the app */
	static Intent launchIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.braverex.ewall");
	}

	static LoginActivity login() {
		return start(LoginActivity.class, launchIntent());
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** LoginActivity with no password stored forwards to the menu */
	static MenuActivity menu() {
		return start(MenuActivity.class, next(login()));
	}

	/** a new menu after a click on one of its buttons */
	static MenuActivity menuWithClick(int button) {
		MenuActivity menu = menu();
		menu.findViewById(button).performClick();
		return menu;
	}

	/** the gallery that a menu button opens */
	static MainActivity gallery(int button) throws IOException {
		backend();
		MainActivity main = start(MainActivity.class, next(menuWithClick(button)));
		until(() -> gallery(main).getCount() > 0);
		return main;
	}

	static Gallery gallery(Activity activity) {
		return (Gallery) activity.findViewById(R.id.gallery);
	}

	/** the options menu as the window hands it to the activity */
	static Menu options(Activity activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	static void click(android.view.MenuItem item) {
		((MenuItemImpl) item).invoke();
	}

	/** runs the main looper, its clock going with real time, until the condition holds, for at most 10 s */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
