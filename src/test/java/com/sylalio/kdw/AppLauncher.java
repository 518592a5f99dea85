package com.sylalio.kdw;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sylalio.kdw.activity.LogoActivity;
import com.sylalio.kdw.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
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
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // a first start shows the guide: swipe to its last page, whose button opens the main screen
        ViewPager pager = logo.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitFor(() -> {
            for (View v : pager.getTouchables()) {
                if (v.getId() == R.id.btn_ok) {
                    v.performClick();
                }
            }
            return shadowOf(logo).peekNextStartedActivity() != null;
        });
        MainActivity main = follow(logo, MainActivity.class);
        waitFor(() -> true);
        Thread.sleep(1000);
        waitFor(() -> true);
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
