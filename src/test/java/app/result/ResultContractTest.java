/*
 * Tests, under Robolectric, the permission and start-for-result contracts. It checks the intent
 * each one builds, when the permission contract answers without launching, and how each turns a
 * result code and intent back into a value. Permissions are granted on the shadow application
 * between calls to change what getSynchronousResult sees.
 */
package app.result;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultContractTest
{
    /**
     * This is the extra key under which the contract stores the requested permissions in both the
     * request and the result intents.
     */
    private static final String PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
    private final Application app = RuntimeEnvironment.getApplication();
    private final RequestMultiplePermissionsContract contract = new RequestMultiplePermissionsContract();
    private final String[] permissions = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};

    @Test
    public void permissionsRequestAnswersAtOnceOnlyWhenAllGranted()
    {
        Intent request = contract.createIntent(app, permissions);
        assertEquals("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", request.getAction());
        assertArrayEquals(permissions, request.getStringArrayExtra(PERMISSIONS));

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // With only fine location granted there is no early answer, so the request would have to
        // be launched.
        assertNull(contract.getSynchronousResult(app, permissions));
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        // Once both are granted, the early result maps each permission to true.
        Map<?, ?> granted = (Map<?, ?>) contract.getSynchronousResult(app, permissions).getValue();
        assertEquals(2, granted.size());
        assertEquals(Boolean.TRUE, granted.get(ACCESS_FINE_LOCATION));
        assertEquals(Boolean.TRUE, granted.get(ACCESS_COARSE_LOCATION));
        // An empty request answers at once with an empty map.
        assertTrue(((Map<?, ?>) contract.getSynchronousResult(app, new String[0]).getValue()).isEmpty());
    }

    @Test
    public void permissionsResultParsesGrantsOrCancel()
    {
        // The grant results follow the order of the permissions: 0 is
        // PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so fine maps to true and
        // coarse to false.
        Intent data = new Intent().putExtra(PERMISSIONS, permissions)
            .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", new int[] {0, -1});
        Map<?, ?> result = (Map<?, ?>) contract.parseResult(Activity.RESULT_OK, data);
        assertEquals(2, result.size());
        assertEquals(Boolean.TRUE, result.get(ACCESS_FINE_LOCATION));
        assertEquals(Boolean.FALSE, result.get(ACCESS_COARSE_LOCATION));
        // A cancelled result gives an empty map, whatever the intent holds.
        assertTrue(((Map<?, ?>) contract.parseResult(Activity.RESULT_CANCELED, data)).isEmpty());
    }

    @Test
    public void startActivityForResultPassesIntentAndWrapsResult()
    {
        StartActivityForResultContract start = new StartActivityForResultContract();
        Intent intent = new Intent("x");
        // The start contract launches the given intent unchanged.
        assertSame(intent, start.createIntent(app, intent));
        ActivityResult result = (ActivityResult) start.parseResult(Activity.RESULT_OK, intent);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertSame(intent, result.getData());
    }
}
