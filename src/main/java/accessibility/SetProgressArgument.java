package accessibility;

/**
 * Command argument of the set-progress action.
 */
public final class SetProgressArgument extends CommandArguments {
}
