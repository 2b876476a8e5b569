/*
 * Holds no state; the constructor discards its error code and message.
 */
package consent;

public class ConsentFormError {

  public ConsentFormError(int errorCode, String message) {
  }
}
