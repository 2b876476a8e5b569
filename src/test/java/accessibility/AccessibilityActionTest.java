package accessibility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityActionTest {
    @Test
    public void publicActionsCarryFrameworkIds() {
        assertEquals(AccessibilityNodeInfo.ACTION_FOCUS, AccessibilityActionCompat.ACTION_FOCUS.getId());
        assertEquals(AccessibilityNodeInfo.ACTION_CLEAR_FOCUS, AccessibilityActionCompat.ACTION_CLEAR_FOCUS.getId());
        assertEquals(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, AccessibilityActionCompat.ACTION_SCROLL_FORWARD.getId());
        assertEquals(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, AccessibilityActionCompat.ACTION_SCROLL_BACKWARD.getId());
        assertEquals(android.R.id.accessibilityActionScrollUp, AccessibilityActionCompat.ACTION_SCROLL_UP.getId());
        assertEquals(android.R.id.accessibilityActionScrollDown, AccessibilityActionCompat.ACTION_SCROLL_DOWN.getId());
    }

    @Test
    public void clickableSpanAsksOwnerWithItsSpanId() {
        int[] performed = new int[2];
        AccessibilitySpanOwner owner = (action, arguments) -> {
            performed[0] = action;
            performed[1] = arguments.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID");
            return true;
        };
        new AccessibilityClickableSpan(5, owner, AccessibilityNodeInfo.ACTION_CLICK).onClick(null);
        assertArrayEquals(new int[] {AccessibilityNodeInfo.ACTION_CLICK, 5}, performed);
    }
}
