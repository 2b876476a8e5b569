/*
 * Tests, under Robolectric, that accessibility helpers route their actions. A clickable span
 * passes its action and span id to its owner, and an action wrapper keeps its label and runs its
 * command.
 */
package accessibility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityActionTest {
    @Test
    public void clickableSpanAsksOwnerWithItsSpanId() {
        // Lambdas can only write to effectively final locals, so the results are captured through
        // the array.
        int[] performed = new int[2];
        AccessibilitySpanOwner owner = (action, arguments) -> {
            performed[0] = action;
            performed[1] = arguments.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID");
            return true;
        };
        // The span id 5 travels in the arguments bundle under ACCESSIBILITY_CLICKABLE_SPAN_ID, and
        // the owner records it next to the click action. onClick uses no view, so null is passed.
        new AccessibilityClickableSpan(5, owner, AccessibilityNodeInfo.ACTION_CLICK).onClick(null);
        assertArrayEquals(new int[] {AccessibilityNodeInfo.ACTION_CLICK, 5}, performed);
    }

    @Test
    public void actionKeepsItsLabelAndRunsItsCommand() {
        AccessibilityActionCompat custom = new AccessibilityActionCompat(7, "Refresh");
        // The platform AccessibilityAction inside the wrapper keeps the label it was given.
        assertEquals("Refresh", ((AccessibilityAction) custom.action).getLabel());

        boolean[] ran = {false};
        AccessibilityActionCompat withCommand = new AccessibilityActionCompat(null, 8, "Go",
            (view, argument) -> ran[0] = true, null);
        // perform returns true after running the command, even with a null view and argument.
        assertTrue(withCommand.perform(null, null));
        assertTrue(ran[0]);
    }
}
