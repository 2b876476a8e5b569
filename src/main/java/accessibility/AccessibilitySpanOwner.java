package accessibility;

import android.os.Bundle;

/**
 * Performs an accessibility action on behalf of an {@link AccessibilityClickableSpan}.
 */
public interface AccessibilitySpanOwner {
    /**
     * @return {@code true} if the action was performed.
     */
    boolean performAction(int action, Bundle arguments);
}
