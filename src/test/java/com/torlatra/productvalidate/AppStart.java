/*
 * Boots the app under Robolectric the way the launcher would and follows each activity start until
 * an activity starts nothing. It then renders the front screen to a PNG and prints the texts shown
 * on it. Native graphics mode makes the canvas draw real pixels.
 */
package com.torlatra.productvalidate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the app as the host would: the Application from the manifest, the launcher activity
 * from the launcher intent, the stub server as the HTTP proxy, each activity that the app starts
 * in turn. Then it writes target/app-start.png of the screen in front and prints its texts.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(StubServer.DEFAULT_DATA);
		server.useProxy();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity front = null;
		while (intent != null) {
			// The class to build comes from the intent's component, so the loop can follow only
			// explicit intents.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			front = Robolectric.buildActivity(type, intent).setup().get();
			// Running the main looper lets work the activity posted, such as starting the next
			// screen, happen before the next intent is read.
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(app).getNextStartedActivity();
		}
		View root = front.getWindow().getDecorView();
		DisplayMetrics dm = front.getResources().getDisplayMetrics();
		// The decor view is measured and laid out at the display size by hand so that the drawing
		// has real bounds.
		root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		File png = new File("target/app-start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen in front: " + front.getClass().getSimpleName() + ", written to " + png.getAbsolutePath());
		printTexts(root);
		server.stop();
	}

	private static void printTexts(View view) {
		// isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
		// as a whole.
		if (!view.isShown()) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their texts print as well, depth-first in
		// layout order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
