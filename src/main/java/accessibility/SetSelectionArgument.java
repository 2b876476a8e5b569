package accessibility;

/**
 * Command argument of the set-selection action.
 */
public final class SetSelectionArgument extends CommandArguments {
}
