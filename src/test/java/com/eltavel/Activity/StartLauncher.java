/*
 * Runs the app's start path under Robolectric and prints the screen it reaches as text. It
 * resolves the launcher activity through the package manager and then loops on the main looper,
 * following each started activity, until a group's current child has filled linList or 20 seconds
 * pass. print walks the view tree: it shows visible texts and at most eight adapter rows per list,
 * and after the walk the latest alert dialog is printed if it is still showing.
 */
package com.eltavel.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * README's start command (not one of the tests): starts the server stand-in, opens the launcher
 * activity as the launcher intent does, runs the main looper until the shell shows its first tab
 * and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class StartLauncher {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		StandInServer.start();
		// Limited to this package, so only the app's own launcher activity resolves.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		// Makes the intent explicit, naming the resolved class as the launcher would.
		launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.activityInfo.name), launch).setup().get();
		System.out.println("launched " + screen.getClass().getSimpleName());
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			// Runs posted work, so timers and fetch callbacks move forward.
			shadowOf(Looper.getMainLooper()).idle();
			// Each started activity is built in turn, so a screen that hands over to another is
			// followed.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				screen = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
				System.out.println("opened " + screen.getClass().getSimpleName());
			}
			// Stops once the group's current tab has added rows to linList; a null child means the
			// tab is not up yet.
			if (screen instanceof JsxfActivityGroup && ((JsxfActivityGroup) screen).getCurrentActivity() != null
					&& ((ViewGroup) ((JsxfActivityGroup) screen).getCurrentActivity().findViewById(R.id.linList)).getChildCount() > 0)
				break;
			// The sleep gives background threads time to post before the next idle.
			Thread.sleep(50);
		}
		// One more idle, so work posted by the last step shows up in the dump.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("---- " + screen.getClass().getSimpleName() + " shows:");
		print(screen.getWindow().getDecorView(), "");
		if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing())
			System.out.println("---- dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + ": "
					+ shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static void print(View v, String indent) {
		// Views that are not visible are skipped together with everything under them.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + ((TextView) v).getText());
		// Adapter views print rows built from their adapters, not their children; each nested
		// level adds a "* " prefix.
		if (v instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount() && i < 8; i++)
				print(a.getView(i, null, (ViewGroup) v), indent + "* ");
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}
}
