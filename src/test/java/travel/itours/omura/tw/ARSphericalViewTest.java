/*
 * Robolectric tests of ARSphericalView, each built from a device location, a target location and a
 * number. One test checks the derived bearing, distance, inclination and icon colour. The other
 * records which text and bitmaps onDraw sends to a canvas.
 */
package travel.itours.omura.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ARSphericalViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the coordinates are set; altitude and accuracy stay unset unless a test sets them.
     */
    private static Location location(double lat, double lon) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void tagsKeepTheirBearingDistanceInclinationAndIcon() {
        Location device = location(32.9, 129.96);
        device.setAccuracy(10);
        device.setAltitude(50);
        // 0.009° of latitude due north is about 1000 m, so the bearing is 0 and the distance about
        // 1000.
        Location north = location(32.909, 129.96);
        // 100 m higher than the device over about 1000 m gives an inclination of about 0.0997,
        // which is atan(100/1000) in radians.
        north.setAltitude(150);
        Location below = location(32.89, 129.96);
        // Below the device, so the inclination must come out negative.
        below.setAltitude(0);

        ARSphericalView high = new ARSphericalView(context, device, north, 110);
        ARSphericalView low = new ARSphericalView(context, device, below, 150);
        assertEquals(0, high.azimuth, 0.5);
        assertEquals(1000, high.distance, 10);
        assertEquals(0.0997, high.inclination, 0.002);
        assertTrue(low.inclination < 0);
        // The two numbers passed in (110 and 150) select different icon colours, read from the
        // top-left pixel.
        assertEquals(0xFFE53935, high.icon.getPixel(0, 0));
        assertEquals(0xFF039BE5, low.icon.getPixel(0, 0));
        // A target whose altitude was never set gets an inclination of exactly -1.
        assertEquals(-1, new ARSphericalView(context, device, location(32.91, 129.96), 110).inclination, 0);

        // Moving the device onto the target brings the distance down to about 0.
        high.reCalcDistance(location(32.909, 129.96));
        assertEquals(0, high.distance, 1);
    }

    @Test
    public void drawsShortNameDistanceAndOwnIcon() {
        ARSphericalView tag = new ARSphericalView(context, location(32.9, 129.96), location(32.91, 129.96), 110);
        tag.name = "Omura Castle Ruins Park";
        tag.distance = 1250;
        final List<String> texts = new ArrayList<String>();
        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        // This Canvas records only text and bitmap calls. Every other draw call falls through to
        // the base Canvas.
        tag.onDraw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                bitmaps.add(bitmap);
            }
        });
        // A name longer than ten characters keeps its first ten and gains three dots.
        assertEquals("Omura Cast...", texts.get(0));
        // 1250 m is shown in kilometres to one decimal, as 1.3.
        assertEquals("1.3km", texts.get(1));
        // The bitmap drawn is the tag's own icon object, not a copy.
        assertSame(tag.icon, bitmaps.get(0));
    }
}
