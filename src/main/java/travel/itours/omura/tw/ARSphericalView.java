/*
 * Draws a clickable on-screen tag for one landmark in an augmented-reality view: a genre icon, a
 * shortened name and the distance in kilometres over a tag background. The constructors take the
 * device and landmark locations and compute the bearing, the straight-line distance and, when
 * altitudes allow, the vertical angle to the landmark once. reCalcDistance later refreshes only
 * the distance. Position, visibility and angle fields are public and volatile, so writes from
 * another thread are seen by onDraw, and updateLocation asks for a redraw from any thread.
 */
package travel.itours.omura.tw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.widget.Button;

import java.math.BigDecimal;

@SuppressLint("DrawAllocation")
public class ARSphericalView extends Button {

    /**
     * Bearing from the device to the landmark in degrees, as returned by Location.bearingTo (range
     * -180 to 180); stays 0 when no device location was given.
     */
    public volatile float azimuth;
    public static Location deviceLocation;
    public volatile Location location;

    /**
     * Metres to the landmark from Location.distanceTo; onDraw shows it in kilometres.
     */
    public volatile float distance;

    /**
     * Vertical angle to the landmark in radians, positive when the landmark is higher; stays -1
     * unless a device location with accuracy and a landmark with altitude were given.
     */
    public volatile float inclination = -1;

    public static   float currentAltitude = 0;

    public volatile boolean visible = false;

    public volatile int x;
    public volatile int y;

    public int objectType;
    public int objectId;
    public String name;

    public int posX;
    public int posX2;
    public int posY;
    public int posY2;

    public int open;

    protected Paint p = new Paint();

    Bitmap img0;
    private Paint mPaint;
    Bitmap icon;

    static Bitmap icon100, icon110, icon120, icon130, icon140, icon150, icon160, icon170, icon180, icon190, icon200;

    public void onDestroy(){

    }

    public ARSphericalView(Context ctx) {

        super(ctx);
        setFocusable(true);
        // Uses the genre-200 icon and sets no location, background or click handling, unlike the
        // other constructors.
        icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.map_icon_200);

    }
    /**
     * Both azimuth and distance are left at 0 when locationCurrent is null, but location is still
     * set so reCalcDistance can run later.
     */
    public ARSphericalView(Context context, Location locationCurrent, Location locationLandmark) {
        super(context);

        setFocusable(true);
        setClickable(true);
        setLongClickable(true);

        icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.map_icon_200);

        location = locationLandmark;

        setBackgroundResource(R.drawable.infotag);

        if(locationCurrent != null){
            azimuth = locationCurrent.bearingTo(locationLandmark);
            distance = locationCurrent.distanceTo(locationLandmark);

            if (locationCurrent.hasAccuracy() && locationLandmark.hasAltitude()) {

                location = locationLandmark;

                double heightDifference;
                boolean minus = false;

                // Splits the altitude gap into a non-negative size and a sign, so atan gets a
                // positive ratio and the sign is reapplied after; equal altitudes take the else
                // branch and give zero.
                if (locationLandmark.getAltitude() > locationCurrent.getAltitude()) {
                    heightDifference = (locationLandmark.getAltitude() - locationCurrent.getAltitude());
                } else {
                    heightDifference = (locationCurrent.getAltitude() - locationLandmark.getAltitude());
                    minus = true;
                }

                // Example: a landmark 100 m higher at 1000 m gives atan(0.1), about 0.0997 rad
                // (5.7 degrees). With distance 0 the double division gives infinity (atan returns
                // pi/2) or, for equal altitudes, NaN.
                inclination = (float) Math.atan(heightDifference / distance);

                if (minus) {
                    inclination *= -1;
                }
            }
        }

    }

    /**
     * Same as the constructor above, but picks the icon from genre: 110 to 200 in steps of 10 map
     * to their own icon, and any other value falls back to the 200 icon.
     */
    public ARSphericalView(Context context, Location locationCurrent, Location locationLandmark, int genre) {
        super(context);

        setFocusable(true);
        setClickable(true);
        setLongClickable(true);

        Resources r = this.getContext().getResources();

        if(genre == 110){
            icon = BitmapFactory.decodeResource(r, R.drawable.map_icon_110);
        }else if(genre == 120){
            icon = BitmapFactory.decodeResource(r, R.drawable.map_icon_120);
        }else if(genre == 130){
            icon = BitmapFactory.decodeResource(r, R.drawable.map_icon_130);
        }else if(genre == 140){
            icon = BitmapFactory.decodeResource(r, R.drawable.map_icon_140);
        }else if(genre == 150){
            icon = BitmapFactory.decodeResource(r, R.drawable.map_icon_150);
        }else if(genre == 160){
            icon = BitmapFactory.decodeResource(r, R.drawable.map_icon_160);
        }else if(genre == 170){
            icon = BitmapFactory.decodeResource(r, R.drawable.map_icon_170);
        }else if(genre == 180){
            icon = BitmapFactory.decodeResource(r, R.drawable.map_icon_180);
        }else if(genre == 190){
            icon = BitmapFactory.decodeResource(r, R.drawable.map_icon_190);
        }else if(genre == 200){
            icon = BitmapFactory.decodeResource(r, R.drawable.map_icon_200);
        }else{
            icon = BitmapFactory.decodeResource(r, R.drawable.map_icon_200);
        }

        location = locationLandmark;

        setBackgroundResource(R.drawable.infotag);

        if(locationCurrent != null){
            azimuth = locationCurrent.bearingTo(locationLandmark);
            distance = locationCurrent.distanceTo(locationLandmark);

            if (locationCurrent.hasAccuracy() && locationLandmark.hasAltitude()) {

                location = locationLandmark;

                double heightDifference;
                boolean minus = false;

                if (locationLandmark.getAltitude() > locationCurrent.getAltitude()) {
                    heightDifference = (locationLandmark.getAltitude() - locationCurrent.getAltitude());
                } else {
                    heightDifference = (locationCurrent.getAltitude() - locationLandmark.getAltitude());
                    minus = true;
                }

                inclination = (float) Math.atan(heightDifference / distance);

                if (minus) {
                    inclination *= -1;
                }
            }
        }

    }

    /**
     * Updates only distance; azimuth and inclination keep the values from construction.
     */
    public void reCalcDistance(Location locationCurrent) {
        distance = locationCurrent.distanceTo(location);
    }

    public void onDraw(Canvas canvas) {

        p.setColor(Color.WHITE);

        if(name != null) {
            p.setTextSize(20);

            // Names over 10 characters are cut to their first 10 plus "...", so a 12-character
            // name is drawn as 13 characters.
            String local_name = name;
            if(name.length() > 10) {
                local_name = name.substring(0, 10) + "...";
            }

            // Coordinates are fixed pixels: the icon sits at 8,8 and the text starts at x 60 to
            // its right.
            canvas.drawText(local_name, 60, 35, p);

            float dist = distance / 1000;
            // Going through String.valueOf gives the float's shortest decimal text, so rounding
            // works on that decimal: 1250 m becomes 1.25 and HALF_UP draws 1.3km, while 1234 m
            // draws 1.2km.
            BigDecimal dd = new BigDecimal(String.valueOf(dist));
            canvas.drawText( dd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "km", 70, 60, p);

            canvas.drawBitmap(icon, 8, 8, p);
        }
    }

    public void updateLocation() {

        // postInvalidate schedules onDraw on the UI thread, so this can be called from a worker
        // thread.
        postInvalidate();

    }

}
