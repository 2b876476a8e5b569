package accessibility;

/**
 * Command argument of the set-text action.
 */
public final class SetTextArgument extends CommandArguments {
}
