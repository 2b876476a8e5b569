package accessibility;

/**
 * Command argument without values, used for the move-window action.
 */
public final class EmptyCommandArgument extends CommandArguments {
}
