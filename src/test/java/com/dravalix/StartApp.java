package com.dravalix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.dravalix.DravaLix.Main;
import com.dravalix.DravaLix.SportList;
import com.dravalix.wlax.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The start (README): runs the replacement service and launches Main in the Robolectric host with
 * no sport stored and the url preference set to the service (or to -Durl=...), saves screenshots
 * of Main and of the SportList it opens into target/start (or -Dshots=...) and prints their texts.
 * Its name is outside surefire's default test names, so only -Dtest=StartApp runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends StubTest {

	@Test
	public void start() throws Exception {
		mainPrefs().edit().putString("mySport", "").putString("url", System.getProperty("url", service.httpsUrl())).commit();
		System.out.println("Service: " + service.httpsUrl() + ", app url: " + mainPrefs().getString("url", ""));
		Main main = start(Main.class, new Intent());
		LinearLayout gallery = main.findViewById(R.id.mygallery);
		settle(() -> gallery.getChildCount() > 0 && main.findViewById(R.id.imgAd).isShown());
		shot(main, "main");
		LinearLayout sports = next(SportList.class).findViewById(R.id.layoutSports);
		settle(() -> sports.getChildCount() > 0);
		shot((Activity) sports.getContext(), "sportlist");
	}

	/** Waits for cond (or 10 s), then a moment more for images. */
	private static void settle(BooleanSupplier cond) throws InterruptedException {
		try {
			waitFor(cond);
		} catch (AssertionError e) {
			System.out.println("(not loaded in time)");
		}
		for (int i = 0; i < 20; i++) {
			waitFor(() -> true);
			Thread.sleep(50);
		}
	}

	private static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File(System.getProperty("shots", "target/start"), name + ".png");
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(a.getClass().getSimpleName() + " (" + f + "):\n  " + String.join("\n  ", texts(v)));
	}
}
