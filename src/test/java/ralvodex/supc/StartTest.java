/*
 * Starts the app through AppDriver.startWithMap, checks that the map is set up and that the
 * current-postal-code row is visible and holds the expected code, then draws the window's decor
 * view into an ARGB bitmap and writes it out as a PNG. The write needs the target folder to exist
 * already, because FileOutputStream does not create missing directories and throws instead.
 */
package ralvodex.supc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.postalcode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ralvodex.supc.activity.MainActivity;
import ralvodex.supc.utils.MapUtils;

/**
 * The app's start (README): splash, MainActivity, map set-up and the current postal code. Prints
 * the code shown and saves a screenshot of the main screen as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsCurrentPostalCode() throws Exception {
        MainActivity activity = AppDriver.startWithMap();
        assertTrue(MapUtils.isMapInitialized());
        TextView current = (TextView) activity.findViewById(R.id.tvCurrentPC);
        System.out.println("Current postal code: " + current.getText());
        assertEquals("61187", current.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.currentPcLL).getVisibility());

        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws IllegalArgumentException when the width or height is zero, so
        // the decor view must already have been laid out by the time this runs.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
