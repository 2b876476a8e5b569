/*
 * Base contract that turns an input into a launch Intent and parses the returned code and data
 * into an output; getSynchronousResult lets subclasses answer without launching.
 */
package app.result;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract<I, O>
{
    public abstract Intent createIntent(Context context, @SuppressLint({"UnknownNullness"}) I input);

    public ActivityResultValue<O> getSynchronousResult(Context context, @SuppressLint({"UnknownNullness"}) I input)
    {
        return null;
    }

    @SuppressLint({"UnknownNullness"})
    public abstract O parseResult(int resultCode, Intent intent);
}
