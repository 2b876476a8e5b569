package accessibility;

/**
 * Command argument of the scroll-to-position action.
 */
public final class ScrollToPositionArgument extends CommandArguments {
}
