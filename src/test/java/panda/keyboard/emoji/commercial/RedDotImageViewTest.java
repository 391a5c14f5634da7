/*
 * Lays out a RedDotImageView at 100x100, draws it into a bitmap and samples pixels. The test
 * expects the top-right area to turn red only after showDot is set, while the other corners stay
 * transparent.
 */
package panda.keyboard.emoji.commercial;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedDotImageViewTest {

    @Test
    public void drawsItsRedDotAtTheTopRightOnlyWhileShown() {
        RedDotImageView view = new RedDotImageView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);

        // Before showDot is set, the top-right sample is still transparent.
        assertEquals(Color.TRANSPARENT, draw(view).getPixel(95, 5));
        view.showDot = true;
        Bitmap shown = draw(view);
        assertEquals(Color.RED, shown.getPixel(95, 5));
        // Samples from the top-left and bottom-right corners confirm that the dot is confined to
        // the top-right.
        assertEquals(Color.TRANSPARENT, shown.getPixel(5, 5));
        assertEquals(Color.TRANSPARENT, shown.getPixel(95, 95));
    }

    /**
     * Each call draws into a new transparent ARGB bitmap, so one draw's pixels never carry over
     * into the next check.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
