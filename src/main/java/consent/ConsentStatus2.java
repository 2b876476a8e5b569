package consent;

/**
 * Holds no state; callers cannot get a value from isAvailable().
 */
public class ConsentStatus2 {

  // Always throws a NullPointerException.
  public boolean isAvailable() {
    throw null;
  }
}
