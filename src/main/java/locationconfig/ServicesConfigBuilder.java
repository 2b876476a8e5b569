/*
 * Builds a ServicesConfig whose service provider defaults to a GooglePlayServiceProvider built
 * from the location permissions and a LocationProvider. That LocationProvider is made from the API
 * key only when the key has text, and is null otherwise. A provider set through setServiceProvider
 * is kept as is. The LocationProvider is created on the first build and reused by later builds.
 */
package locationconfig;

import compat.StringUtils;

import provider.LocationProvider;

import services.GooglePlayServiceProvider;
import services.ServiceProvider;

/**
 * Builder for creating a ServicesConfig.
 */

public class ServicesConfigBuilder {

  ServiceProvider serviceProvider;
  private String apiKey = "";

  private LocationProvider provider;

  public ServicesConfigBuilder setServiceProvider(ServiceProvider serviceProvider) {
    this.serviceProvider = serviceProvider;
    return this;
  }

  public ServicesConfigBuilder setApiKey(String apiKey) {
    this.apiKey = apiKey;
    return this;
  }

  public ServicesConfig build() {

    if (provider == null && StringUtils.hasText(apiKey)) {
      provider = new LocationProvider(apiKey);
    }

    if (serviceProvider == null) {
      serviceProvider = new GooglePlayServiceProvider(LocationPermissions.PERMISSIONS, provider);
    }

    return new ServicesConfig(this);
  }

}
