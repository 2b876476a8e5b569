package accessibility;

import static org.junit.Assert.assertArrayEquals;

import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityActionTest {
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
