/*
 * Immutable wrapper for one result value, which may itself be null, returned when a contract
 * answers without launching.
 */
package app.result;

import android.annotation.SuppressLint;

public final class ActivityResultValue<T>
{
    @SuppressLint({"UnknownNullness"})
    private final T value;

    public ActivityResultValue(@SuppressLint({"UnknownNullness"}) T value)
    {
        this.value = value;
    }

    @SuppressLint({"UnknownNullness"})
    public T getValue()
    {
        return value;
    }
}
