/*
 * Static helpers for location and view code: fixed attribute-id arrays, null-safe equality and
 * hashing, gravity resolution, a location permission check, and a location rebuilt from stored
 * preferences. getLastLocation and isDefaultLocation use the same fallback coordinates, so a
 * location built with no stored coordinates is recognised as the default.
 */
package app.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.view.Gravity;

import java.util.Arrays;

import androidx.core.content.ContextCompat;

import logging.Logger;

import app.util.WidgetHelper;

public class LocationHelper
{
    /**
     * The ids sit in fixed positions: name at index 0, id at 1 and tag at 2, while NAME_TAG_ATTRS
     * drops id, leaving name at 0 and tag at 1.
     */
    public static final int[] VIEW_TAG_ATTRS;
    public static final int[] NAME_TAG_ATTRS;

    static
    {
        int[] viewTagAttrs = new int[3];
        viewTagAttrs[0] = android.R.attr.name;
        viewTagAttrs[1] = android.R.attr.id;
        viewTagAttrs[2] = android.R.attr.tag;
        VIEW_TAG_ATTRS = viewTagAttrs;
        int[] nameTagAttrs = new int[2];
        nameTagAttrs[0] = android.R.attr.name;
        nameTagAttrs[1] = android.R.attr.tag;
        NAME_TAG_ATTRS = nameTagAttrs;
    }

    /**
     * True when both are null or a.equals(b); a null a with a non-null b gives false without
     * calling equals.
     */
    public static boolean objectsEqual(Object a, Object b)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return a == b || a != null && a.equals(b);
        }
        return a == b || a != null && a.equals(b);
    }

    public static int getAbsoluteGravity(int gravity, int layoutDirection)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return Gravity.getAbsoluteGravity(gravity, layoutDirection);
        }

        // Older platforms only clear the relative bit RELATIVE_LAYOUT_DIRECTION (0x800000). For
        // example, START (0x800003) becomes 0x3, which is LEFT, whatever the layout direction.
        return gravity & ~Gravity.RELATIVE_LAYOUT_DIRECTION;
    }

    public static Location getLastLocation(Context context)
    {
        Location location = null;
        try
        {
            // Missing preferences fall back to -33.85 and 151.06, and these literals must match
            // isDefaultLocation or the default will not be recognised.
            double lat = WidgetHelper.getDoublePref("lat", context, -33.85);
            double lon = WidgetHelper.getDoublePref("lon", context, 151.06);

            location = new Location("me");
            location.setLatitude(lat);
            location.setLongitude(lon);
        }
        catch (Exception e)
        {
            // The error is logged and null is returned, so callers must handle a null location.
            Logger.error(e, "LocationHelper.getLocation could not determine location");
        }

        return location;
    }

    public static boolean hasLocationPermission(Context context)
    {
        // Either coarse or fine access is enough for true.
        return ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    public static int hashValues(Object... objects)
    {
        // Order matters, so (a, b) and (b, a) usually hash differently; no arguments gives an
        // empty array, which hashes to 1.
        return Arrays.hashCode(objects);
    }

    public static boolean isDefaultLocation(Location location)
    {
        // Exact double comparison, so a nearby point such as -33.8501 does not count as the
        // default.
        return location.getLatitude() == -33.85 && location.getLongitude() == 151.06;
    }
}
