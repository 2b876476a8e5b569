/*
 * Holder for the three configuration parts, copied from a ConfigurationBuilder by the
 * package-private constructor. When it is made through ConfigurationBuilder.build, the services
 * part is never null, while either of the other two may be.
 */
package locationconfig;

public class LocationConfiguration {

  private final ProviderConfig providerConfig;
  private final LocationRequestConfig locationConfig;
  private final ServicesConfig servicesConfig;

  LocationConfiguration(ConfigurationBuilder builder) {
    this.servicesConfig = builder.servicesConfig;
    this.locationConfig = builder.locationConfig;
    this.providerConfig = builder.providerConfig;
  }

  public ProviderConfig getProviderConfig() {
    return providerConfig;
  }

  public LocationRequestConfig getLocationConfig() {
    return locationConfig;
  }

  public ServicesConfig getServicesConfig() {
    return servicesConfig;
  }

}
