package accessibility;

/**
 * Base class of the argument that a {@link ViewCommand} receives. Subclasses need an accessible
 * no-argument constructor, because AccessibilityActionCompat.perform() creates them reflectively.
 */
public abstract class CommandArguments {
    public CommandArguments() {
    }
}
