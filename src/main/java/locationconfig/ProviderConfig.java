/*
 * Wraps the optional LocationProvider from its builder; hasProvider is false when the builder made
 * none. Both interval getters return a fixed 20000 ms.
 */
package locationconfig;

import provider.LocationProvider;

public class ProviderConfig {

  private final LocationProvider provider;

  ProviderConfig(ProviderConfigBuilder builder) {
    this.provider = builder.provider;
  }

  public boolean hasProvider() {
    return provider != null;
  }

  public LocationProvider getProvider() {
    return provider;
  }

  public long getIntervalMs() {
    return 20000;
  }

  public long getFastestIntervalMs() {
    return 20000;
  }

}
