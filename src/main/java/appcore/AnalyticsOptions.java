package appcore;

/**
 * The options AnalyticsProvider is built with: whether the app sets a default for data collection,
 * and that default. The app sets none, so collection follows the measurement's own setting.
 */
public class AnalyticsOptions {

  public boolean hasDefaultDataCollection() {
    return false;
  }

  public boolean isDataCollectionDefaultEnabled() {
    return false;
  }
}
