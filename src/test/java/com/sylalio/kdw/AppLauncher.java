package com.sylalio.kdw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sylalio.kdw.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as the README says: the backend stand-in in-process, LogoActivity until the app reaches
 * MainActivity, then prints the screen's visible texts and writes target/screenshots/main.png.
 * Not a test (surefire's default names leave it out): run it with -Dtest=AppLauncher.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        // a first start: the guide pages, then the button on the last one opens the main screen
        MainActivity main = startApp();
        // the home tab has its data from the stand-in once its loading panel is gone
        waitFor(() -> main.findViewById(R.id.line_info).getVisibility() == View.GONE);
        View decor = main.getWindow().getDecorView();
        System.out.println("screen texts: " + texts(decor));
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File png = new File(dir, "main.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
