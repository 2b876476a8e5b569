/*
 * Wraps Android accessibility actions in one type that works across platform levels, optionally
 * with a ViewCommand and a CommandArguments subclass to create when the action runs. The static
 * initializer builds one instance per standard action. For actions added after Lollipop it passes
 * the framework's predefined constant when the running SDK has it, and null otherwise, so the main
 * constructor builds an AccessibilityAction from the resource id. perform() creates the argument
 * class by reflection and hands it to the command. equals() and hashCode() go only by the wrapped
 * action object, so the command and argument class play no part in identity.
 */
package accessibility;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

/**
 * Wraps an accessibility action (available from <code>Build.VERSION_CODES.LOLLIPOP</code>)
 * together with an optional command argument class.
 */
public class AccessibilityActionCompat {
    /**
     * Public shared instances, each assigned once in the static block below; all six are built
     * without a command, so perform() on any of them returns false.
     */
    public static final AccessibilityActionCompat ACTION_FOCUS;
    public static final AccessibilityActionCompat ACTION_CLEAR_FOCUS;
    public static final AccessibilityActionCompat ACTION_SCROLL_FORWARD;
    public static final AccessibilityActionCompat ACTION_SCROLL_BACKWARD;
    public static final AccessibilityActionCompat ACTION_SCROLL_UP;
    public static final AccessibilityActionCompat ACTION_SCROLL_DOWN;

    // The remaining standard actions are created here but not kept.
    static {
        // Integer-id actions use the private three-argument constructor, so on Lollipop and later
        // the wrapped object is a new AccessibilityAction with this id and a null label; below
        // Lollipop it stays null.
        ACTION_FOCUS = new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_FOCUS, null);
        ACTION_CLEAR_FOCUS = new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLEAR_FOCUS, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SELECT, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLEAR_SELECTION, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_LONG_CLICK, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
        // Granularity moves record MoveAtGranularityArgument as their argument class; with no
        // command attached, perform() returns before that class is ever instantiated.
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_NEXT_AT_MOVEMENT_GRANULARITY, null,
            MoveAtGranularityArgument.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_PREVIOUS_AT_MOVEMENT_GRANULARITY, null,
            MoveAtGranularityArgument.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_NEXT_HTML_ELEMENT, null,
            MoveHtmlArgument.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_PREVIOUS_HTML_ELEMENT, null,
            MoveHtmlArgument.class);
        ACTION_SCROLL_FORWARD = new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null);
        ACTION_SCROLL_BACKWARD = new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_COPY, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_PASTE, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CUT, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SET_SELECTION, null,
            SetSelectionArgument.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_EXPAND, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_COLLAPSE, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_DISMISS, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_SET_TEXT, null,
            SetTextArgument.class);

        // Example on API 22: the condition is false, null is passed, and the constructor builds
        // new AccessibilityAction(android.R.id.accessibilityActionShowOnScreen, null); on API 23
        // and up the framework's own ACTION_SHOW_ON_SCREEN is stored and the id and label
        // arguments go unused.
        new AccessibilityActionCompat(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? AccessibilityAction.ACTION_SHOW_ON_SCREEN
                : null,
            android.R.id.accessibilityActionShowOnScreen,
            /*label=*/ null,
            /*command=*/ null,
            /*argumentClass=*/ null);
        new AccessibilityActionCompat(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? AccessibilityAction.ACTION_SCROLL_TO_POSITION
                : null,
            android.R.id.accessibilityActionScrollToPosition,
            /*label=*/ null,
            /*command=*/ null,
            ScrollToPositionArgument.class);
        // Kept in a public field; the same SDK check decides between the framework constant and a
        // newly built action with the scroll-up resource id.
        ACTION_SCROLL_UP =
            new AccessibilityActionCompat(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? AccessibilityAction.ACTION_SCROLL_UP
                    : null,
                android.R.id.accessibilityActionScrollUp,
                /*label=*/ null,
                /*command=*/ null,
                /*argumentClass=*/ null);
        new AccessibilityActionCompat(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? AccessibilityAction.ACTION_SCROLL_LEFT
                : null,
            android.R.id.accessibilityActionScrollLeft,
            /*label=*/ null,
            /*command=*/ null,
            /*argumentClass=*/ null);
        ACTION_SCROLL_DOWN =
            new AccessibilityActionCompat(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? AccessibilityAction.ACTION_SCROLL_DOWN
                    : null,
                android.R.id.accessibilityActionScrollDown,
                /*label=*/ null,
                /*command=*/ null,
                /*argumentClass=*/ null);
        new AccessibilityActionCompat(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? AccessibilityAction.ACTION_SCROLL_RIGHT
                : null,
            android.R.id.accessibilityActionScrollRight,
            /*label=*/ null,
            /*command=*/ null,
            /*argumentClass=*/ null);
        // Page actions are gated on Q rather than M, so on M through P these also fall back to a
        // newly built action with the matching resource id.
        new AccessibilityActionCompat(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? AccessibilityAction.ACTION_PAGE_UP
                : null,
            android.R.id.accessibilityActionPageUp,
            /*label=*/ null,
            /*command=*/ null,
            /*argumentClass=*/ null);
        new AccessibilityActionCompat(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? AccessibilityAction.ACTION_PAGE_DOWN
                : null,
            android.R.id.accessibilityActionPageDown,
            /*label=*/ null,
            /*command=*/ null,
            /*argumentClass=*/ null);
        new AccessibilityActionCompat(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? AccessibilityAction.ACTION_PAGE_LEFT
                : null,
            android.R.id.accessibilityActionPageLeft,
            /*label=*/ null,
            /*command=*/ null,
            /*argumentClass=*/ null);
        new AccessibilityActionCompat(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? AccessibilityAction.ACTION_PAGE_RIGHT
                : null,
            android.R.id.accessibilityActionPageRight,
            /*label=*/ null,
            /*command=*/ null,
            /*argumentClass=*/ null);
        new AccessibilityActionCompat(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? AccessibilityAction.ACTION_CONTEXT_CLICK
                : null,
            android.R.id.accessibilityActionContextClick,
            /*label=*/ null,
            /*command=*/ null,
            /*argumentClass=*/ null);
        // Set-progress depends on N and carries SetProgressArgument; the move-window entry below
        // depends on O and uses EmptyCommandArgument.
        new AccessibilityActionCompat(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? AccessibilityAction.ACTION_SET_PROGRESS
                : null,
            android.R.id.accessibilityActionSetProgress,
            /*label=*/ null,
            /*command=*/ null,
            SetProgressArgument.class);
        new AccessibilityActionCompat(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? AccessibilityAction.ACTION_MOVE_WINDOW
                : null,
            android.R.id.accessibilityActionMoveWindow,
            /*label=*/ null,
            /*command=*/ null,
            EmptyCommandArgument.class);
        new AccessibilityActionCompat(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? AccessibilityAction.ACTION_SHOW_TOOLTIP
                : null,
            android.R.id.accessibilityActionShowTooltip,
            /*label=*/ null,
            /*command=*/ null,
            /*argumentClass=*/ null);
        new AccessibilityActionCompat(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? AccessibilityAction.ACTION_HIDE_TOOLTIP
                : null,
            android.R.id.accessibilityActionHideTooltip,
            /*label=*/ null,
            /*command=*/ null,
            /*argumentClass=*/ null);
        // Press-and-hold and IME-enter both need R; the IME-enter entry passes a bare null as its
        // argument class.
        new AccessibilityActionCompat(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? AccessibilityAction.ACTION_PRESS_AND_HOLD
                : null,
            android.R.id.accessibilityActionPressAndHold,
            /*label=*/ null,
            /*command=*/ null,
            /*argumentClass=*/ null);
        new AccessibilityActionCompat(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? AccessibilityAction.ACTION_IME_ENTER
                : null,
            android.R.id.accessibilityActionImeEnter,
            /*label=*/ null,
            /*command=*/ null,
            null);
    }

    /**
     * An <code>AccessibilityAction</code> on <code>Build.VERSION_CODES.LOLLIPOP</code>+ devices.
     */
    final Object action;

    /**
     * Run by perform(); with none, perform() returns false without creating an argument.
     */
    protected final ViewCommand viewCommand;
    /**
     * Instantiated through its declared no-argument constructor on every perform() that has a
     * command; if that fails, perform() logs the exception and passes a null argument.
     */
    private final Class<? extends CommandArguments> commandArgumentClass;

    /**
     * The id and label reach the framework action; there is no command.
     */
    private AccessibilityActionCompat(
        int actionId,
        CharSequence label,
        Class<? extends CommandArguments> argumentClass) {
        // Passes a null action so the main constructor decides, by SDK level, whether to build
        // one.
        this(
            null,
            actionId,
            label,
            null,
            argumentClass);
    }

    /**
     * The id and label reach the framework action; there is no command or argument class.
     */
    public AccessibilityActionCompat(int actionId, CharSequence label) {
        // Public entry for callers that need only an id and label; the result has no command, so
        // its perform() returns false.
        this(
            null,
            actionId,
            label,
            null,
            null);
    }

    /**
     * Package-private main constructor: a non-null action is stored as given, and id and label are
     * then unused; a null action becomes new AccessibilityAction(id, label) on Lollipop and later,
     * and stays null below it.
     */
    AccessibilityActionCompat(
        Object action, int id, CharSequence label, ViewCommand command, Class<? extends CommandArguments> commandArgumentClass) {
        this.action = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && action == null)
            ? new AccessibilityAction(id, label)
            : action;
        this.viewCommand = command;
        this.commandArgumentClass = commandArgumentClass;
    }

    /**
     * Reads the id back from the wrapped AccessibilityAction, so prebuilt framework actions report
     * the framework's id; below Lollipop it returns 0.
     */
    public int getId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ((AccessibilityAction) action).getId();
        }
        return 0;
    }

    /**
     * The arguments bundle is not read; a fresh argument object, or null, goes to the command, and
     * the command's boolean result is returned unchanged.
     */
    public boolean perform(View view, Bundle arguments) {
        if (viewCommand != null) {
            CommandArguments commandArgument = null;
            if (commandArgumentClass != null) {
                // A new instance is created on each call, so argument objects are not shared
                // between performs.
                try {
                    commandArgument = commandArgumentClass.getDeclaredConstructor().newInstance();
                } catch (Exception ex) {
                    Log.e("A11yActionCompat",
                        "Failed to execute command with argument class ViewCommandArgument: "
                            + (commandArgumentClass == null ? "null" : commandArgumentClass.getName()),
                        ex);
                }
            }
            return viewCommand.perform(view, commandArgument);
        }
        return false;
    }

    /**
     * Two wrappers are equal when both actions are null or the wrapped objects are equal; below
     * Lollipop every instance from the static block or the public constructor holds a null action,
     * so all of them compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AccessibilityActionCompat)) {
            return false;
        }
        AccessibilityActionCompat other = (AccessibilityActionCompat) obj;
        if (action == null) {
            if (other.action != null) {
                return false;
            }
        } else if (!action.equals(other.action)) {
            return false;
        }
        return true;
    }

    /**
     * Consistent with equals(): the wrapped action's hash, or 0 when it is null.
     */
    @Override
    public int hashCode() {
        return action != null ? action.hashCode() : 0;
    }
}
