package com.elrelia.central;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elrelia.central.ui.Screens;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user would, with Robolectric as its host, and writes each screen it reaches as a
 * PNG under target/screens/; it drives nothing beyond the launch and the consent, and each screen's
 * own timers (the splash) run. The fleet server stand-in runs; the LanviZa SDK server does not, so the
 * SDK records offline. The manifest's launcher, the SDK's welcome screen, asks for the user's consent;
 * the run answers YES, as the user does, and the welcome screen hands on to the app's own start screen.
 * Not a test: mvn -B test -Dtest=StartRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

	private static final long WAIT_FOR_NEXT_SCREEN_MILLISECONDS = 6000;

	@Rule
	public final FleetServerRule fleet = new FleetServerRule();

	private int screens;
	/**
	 * getLatestDialog keeps returning the last dialog. Remembering it keeps the same dialog from
	 * being written and clicked on every later screen.
	 */
	private Dialog dialogWritten;

	@Test
	public void start() throws IOException {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launch intent names its component, which load needs to find the activity class.
		follow(Robolectric.buildActivity(load(launcher), launcher).setup().get());
	}

	/**
	 * Writes the screen and those it hands on to, each started within a few seconds of the last. A dialog
	 * that asks (the welcome screen's consent) is answered with its positive button, YES.
	 */
	private void follow(Activity screen) throws IOException {
		while (screen != null) {
			write(screen.getWindow().getDecorView(), screen.getClass().getSimpleName(), View.MeasureSpec.EXACTLY);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && dialog != dialogWritten) {
				dialogWritten = dialog;
				// Height uses AT_MOST, so the dialog is drawn at its own height within 800 instead
				// of filling the screen.
				write(dialog.getWindow().getDecorView(), screen.getClass().getSimpleName() + "-dialog", View.MeasureSpec.AT_MOST);
				if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE) != null) {
					((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				}
			}
			final Activity shown = screen;
			final long end = System.currentTimeMillis() + WAIT_FOR_NEXT_SCREEN_MILLISECONDS;
			// Waits for the next screen by wall clock. When no activity starts within 6 seconds,
			// the run ends.
			Screens.until("the next screen", () -> shadowOf(shown).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
			Intent next = shadowOf(shown).peekNextStartedActivity();
			screen = next == null ? null : Screens.next(shown, load(next));
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> load(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private void write(View view, String name, int heightMode) throws IOException {
		// Every screen is 480 wide. The activity itself is drawn at exactly 800 tall.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, heightMode));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// ++screens numbers the files from 01 in the order they are visited, so they sort that
		// way.
		File file = new File("target/screens", String.format("%02d-%s.png", ++screens, name));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + file);
	}
}
