package locationconfig;

import services.ServiceProvider;

/**
 * The services configuration: the ServiceProvider that the location manager checks.
 */
public class ServicesConfig {

  /**
   * Never null when built by ServicesConfigBuilder, which supplies a default.
   */
  private final ServiceProvider serviceProvider;

  ServicesConfig(ServicesConfigBuilder builder) {
    this.serviceProvider = builder.serviceProvider;
  }

  public ServiceProvider getServiceProvider() {
    return serviceProvider;
  }

}
