package com.mirenia.payat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (README, "Start"): the server stand-in, then the manifest's launcher activity;
 * prints the texts on the screen and writes its picture to target/screens/. With -Dpayat.id and
 * -Dpayat.pw it logs in with them and shows the next screen the same way.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppRun {

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		print(screen);
		String id = System.getProperty("payat.id");
		if (id != null) {
			Activity next = logIn(screen, id, System.getProperty("payat.pw", ""));
			print(next != null ? next : screen);
		}
	}

	private static void print(Activity screen) throws Exception {
		String name = screen.getClass().getSimpleName();
		System.out.println("== " + name);
		for (String text : texts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		for (String text : dialogTexts()) {
			System.out.println("  [dialog] " + text);
		}
		View view = screen.getWindow().getDecorView();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  picture: " + file);
	}
}
