package locationconfig;

import compat.StringUtils;

import provider.LocationProvider;

public class ProviderConfigBuilder {

  private String apiKey = "";
  LocationProvider providerConfig;

  public ProviderConfigBuilder setApiKey(String apiKey) {
    this.apiKey = apiKey;
    return this;
  }


  public ProviderConfig build() {

    // A provider is created only when StringUtils.hasText accepts the key; otherwise hasProvider()
    // reports false.
    if (providerConfig == null && StringUtils.hasText(apiKey)) {
      providerConfig = new LocationProvider(apiKey);
    }

    return new ProviderConfig(this);
  }

}
