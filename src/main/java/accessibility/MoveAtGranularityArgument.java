package accessibility;

/**
 * Command argument of the next/previous at movement granularity actions.
 */
public final class MoveAtGranularityArgument extends CommandArguments {
}
