/*
 * Builds a LocationConfiguration from two API keys: a services config from the first, default
 * request settings, and a provider config from the second. Because a location config is always
 * set, the missing-provider check in ConfigurationBuilder.build always passes.
 */
package locationconfig;

public class LocationConfigFactory {

  public static LocationConfiguration createConfiguration(String servicesApiKey, String providerApiKey) {
    ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();

    ServicesConfigBuilder servicesConfigBuilder = new ServicesConfigBuilder();
    servicesConfigBuilder.setApiKey(servicesApiKey);
    configurationBuilder.setServicesConfig(servicesConfigBuilder.build());

    LocationRequestSettings locationSettings = new LocationRequestSettings();
    configurationBuilder.setLocationConfig(new LocationRequestConfig(locationSettings));

    ProviderConfigBuilder providerBuilder = new ProviderConfigBuilder();
    providerBuilder.setApiKey(providerApiKey);
    configurationBuilder.setProviderConfig(providerBuilder.build());

    return configurationBuilder.build();
  }

}
