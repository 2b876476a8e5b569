/*
 * Contract whose input is the Intent itself, launched unchanged; the result code and data Intent
 * come back wrapped, uninterpreted, in an ActivityResult.
 */
package app.result;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class StartActivityForResultContract extends ActivityResultContract
{
    @Override
    public Object parseResult(int resultCode, Intent intent)
    {
        return new ActivityResult(resultCode, intent);
    }

    @Override
    public Intent createIntent(Context context, Object input)
    {
        return (Intent) input;
    }
}
