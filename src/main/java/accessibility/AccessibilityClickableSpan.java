package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span that, when clicked, asks its {@link AccessibilitySpanOwner} to perform
 * the given action with the span id passed in the arguments bundle.
 */
public final class AccessibilityClickableSpan extends ClickableSpan {

    private final int spanId;
    private final AccessibilitySpanOwner owner;
    private final int actionId;

    public AccessibilityClickableSpan(int spanId, AccessibilitySpanOwner owner, int actionId) {
        this.spanId = spanId;
        this.owner = owner;
        this.actionId = actionId;
    }

    /**
     * The clicked view is ignored. The owner receives actionId and a Bundle whose
     * "ACCESSIBILITY_CLICKABLE_SPAN_ID" entry tells it which span fired.
     */
    @Override
    public void onClick(View view) {
        Bundle clickableSpanExtras = new Bundle();
        clickableSpanExtras.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        owner.performAction(actionId, clickableSpanExtras);
    }
}
