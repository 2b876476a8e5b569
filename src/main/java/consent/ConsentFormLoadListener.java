package consent;

/**
 * A listener to receive a callback when a consent form is loaded. */
public interface ConsentFormLoadListener {

  /**
   * Called after a consent form has loaded.
   *
   * @param consentForm Consent form.
   */
  void onConsentFormLoadSuccess(ConsentForm consentForm);
}
