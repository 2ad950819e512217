/*
 * Starts the Home screen in the test host and lets it run for a while. It then prints the texts on
 * its window and saves a picture of that window as target/launch.png. Native graphics mode makes
 * the drawing produce real pixels.
 */
package cn.pelrezo.zomcomreport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.pelrezo.zomcomreport.activity.home.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start of the app in its host: `mvn -q test -Dtest=Launch` (not a test: its name ends in no "Test"). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTest {

    @Test
    public void launch() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        settle(3500);
        View decor = home.getWindow().getDecorView();
        System.out.println("---- on screen ----");
        System.out.print(texts(decor));
        // Each side is kept at least 1 because Bitmap.createBitmap rejects a zero width or height,
        // which a window that was never laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("---- picture: " + png.getAbsolutePath());
    }
}
