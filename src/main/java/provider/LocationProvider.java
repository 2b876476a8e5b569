/*
 * Holds the API key for a key-based location source.
 */
package provider;

/**
 * A location source that is reached with an API key; the config builders create one only for a
 * key with text.
 */
public class LocationProvider {

  private final String apiKey;

  public LocationProvider(String apiKey) {
    this.apiKey = apiKey;
  }

}
