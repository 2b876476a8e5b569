package consent;

/**
 * A loaded consent form, as handed to {@link ConsentFormLoadListener}.
 */
public interface ConsentForm {
}
