/*
 * Builds one AlarmClock activity and, for each of the first four action bar navigation items,
 * selects it, lets the main looper settle, prints every visible non-empty text in the window, then
 * renders the decor view into a PNG.
 */
package zte.com.cn.alarmclock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not a test: `mvn test -Dtest=AppStart` opens the launcher activity under Robolectric, shows each tab in
 * turn, prints the texts on screen and writes target/tab-N.png of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		// setup() runs create, start and resume; visible() also attaches the window, which gives
		// the decor view the nonzero size the bitmap needs.
		ActivityController<AlarmClock> controller = Robolectric.buildActivity(AlarmClock.class).setup().visible();
		AlarmClock activity = controller.get();
		for (int tab = 0; tab < 4; tab++) {
			activity.getActionBar().setSelectedNavigationItem(tab);
			// Runs the work the tab switch posted, so the new tab is laid out before it is printed
			// and drawn.
			ShadowLooper.idleMainLooper();
			View decor = activity.getWindow().getDecorView();
			System.out.println("== Tab " + tab);
			print(decor);
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			// The path is relative to the working directory; opening the stream fails if no target
			// directory is there.
			File png = new File("target", "tab-" + tab + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   wrote " + png.getAbsolutePath());
		}
	}

	/**
	 * Walks the tree depth first; a view that is not VISIBLE stops the walk, so its whole subtree
	 * is skipped whether it is INVISIBLE or GONE.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
