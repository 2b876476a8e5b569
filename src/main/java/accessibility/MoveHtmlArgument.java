package accessibility;

/**
 * Command argument of the next/previous HTML element actions.
 */
public final class MoveHtmlArgument extends CommandArguments {
}
