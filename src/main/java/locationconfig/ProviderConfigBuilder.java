/*
 * At build time, creates a LocationProvider from the API key only when none is set and the key has
 * text; otherwise the provider stays null.
 */
package locationconfig;

import compat.StringUtils;

import provider.LocationProvider;

public class ProviderConfigBuilder {

  private String apiKey = "";
  LocationProvider provider;

  public ProviderConfigBuilder setApiKey(String apiKey) {
    this.apiKey = apiKey;
    return this;
  }


  public ProviderConfig build() {

    if (provider == null && StringUtils.hasText(apiKey)) {
      provider = new LocationProvider(apiKey);
    }

    return new ProviderConfig(this);
  }

}
