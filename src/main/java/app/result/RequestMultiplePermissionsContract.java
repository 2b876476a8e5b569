/*
 * Contract for requesting several permissions at once. createIntent packs the names into a request
 * Intent, getSynchronousResult answers locally when nothing needs asking, and parseResult rebuilds
 * a name-to-granted map from the returned extras. Inputs must be String arrays.
 */
package app.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import androidx.core.content.ContextCompat;

public final class RequestMultiplePermissionsContract extends ActivityResultContract
{
    @Override
    public Intent createIntent(Context context, Object input)
    {
        // The cast throws ClassCastException for any input that is not a String[].
        String[] permissions = (String[]) input;
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
    }

    @Override
    public ActivityResultValue getSynchronousResult(Context context, Object input)
    {
        String[] permissions = (String[]) input;
        // A null or empty list needs no request, so an empty map is returned at once.
        if (permissions != null && permissions.length != 0)
        {
            SimpleArrayMap grantStates = new ArrayMap();
            boolean allGranted = true;
            for (String permission : permissions)
            {
                boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                grantStates.put(permission, Boolean.valueOf(granted));
                if (!granted)
                {
                    allGranted = false;
                }
            }
            // The map is returned only when every permission is granted: with camera granted and
            // location denied the result is null, telling the caller to launch the request.
            if (allGranted)
            {
                return new ActivityResultValue(grantStates);
            }
            return null;
        }
        return new ActivityResultValue(Collections.emptyMap());
    }

    @Override
    public Object parseResult(int resultCode, Intent intent)
    {
        Map map;
        // Any code other than RESULT_OK, such as a cancelled request, yields an empty map.
        if (resultCode != Activity.RESULT_OK)
        {
            map = Collections.emptyMap();
        }
        else if (intent == null)
        {
            map = Collections.emptyMap();
        }
        else
        {
            String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            // Both extras are needed; if either is missing the result is an empty map rather than
            // partial data.
            if (grantResults != null && permissions != null)
            {
                map = new HashMap();
                int length = permissions.length;
                int i = 0;
                int j = 0;
                // Names and grant codes are paired by position, so [CAMERA, LOCATION] with [0, -1]
                // gives CAMERA=true and LOCATION=false, because PERMISSION_GRANTED is 0.
                while (i < length)
                {
                    // A permission listed twice keeps only its last result.
                    map.put(permissions[i], Boolean.valueOf(grantResults[j] == PackageManager.PERMISSION_GRANTED));
                    i++;
                    j++;
                }
            }
            else
            {
                map = Collections.emptyMap();
            }
        }
        return map;
    }
}
