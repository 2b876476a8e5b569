package locationconfig;

import services.FallbackServiceProvider;

/**
 * Configuration of the location manager.
 */

public class ConfigurationBuilder {

  ProviderConfig providerConfig;
  LocationRequestConfig locationConfig;
  ServicesConfig servicesConfig;

  /**
   * Sets the services configuration.
   *
   * @param servicesConfig The configuration object.
   */
  public ConfigurationBuilder setServicesConfig(ServicesConfig servicesConfig) {
    this.servicesConfig = servicesConfig;
    return this;
  }

  /**
   * Sets the location provider configuration.
   *
   * @param providerConfig The provider config.
   * @see ProviderConfig
   */
  public ConfigurationBuilder setProviderConfig(ProviderConfig providerConfig) {
    this.providerConfig = providerConfig;
    return this;
  }

  /**
   * Sets the location request configuration.
   *
   * @param locationConfig The configuration object.
   * @see LocationRequestConfig
   */
  public ConfigurationBuilder setLocationConfig(LocationRequestConfig locationConfig) {
    this.locationConfig = locationConfig;
    return this;
  }

  /**
   * Create a new instance of {@link LocationConfiguration} from this builder.
   *
   * @return {@link LocationConfiguration} object.
   */
  public LocationConfiguration build() {
    // At least one of the location or provider configs is required; either one alone passes.
    if (locationConfig == null && providerConfig == null) {
      throw new IllegalStateException(
          "You need to specify one of the provider configurations. " +
              "Please see GooglePlayServicesConfiguration and DefaultProviderConfiguration"
      );
    }

    // Without a services config, a FallbackServiceProvider is set first, so ServicesConfigBuilder
    // does not create its GooglePlayServiceProvider default.
    if (servicesConfig == null) {
      ServicesConfigBuilder fallbackServicesConfigBuilder = new ServicesConfigBuilder();
      fallbackServicesConfigBuilder.setServiceProvider(new FallbackServiceProvider());
      servicesConfig = fallbackServicesConfigBuilder.build();
    }

    // The fallback is stored on this builder, so a later build() reuses the same services config.
    return new LocationConfiguration(this);
  }

}
