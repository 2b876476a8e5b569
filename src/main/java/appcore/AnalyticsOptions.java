package appcore;

/**
 * The options AnalyticsProvider is built with: whether the app sets a default for data collection,
 * and that default.
 */
public class AnalyticsOptions {

  private final Boolean dataCollectionDefaultEnabled;

  /** No default: collection follows the measurement's own setting. */
  public AnalyticsOptions() {
    this.dataCollectionDefaultEnabled = null;
  }

  /** Collection starts on or off as given. */
  public AnalyticsOptions(boolean dataCollectionDefaultEnabled) {
    this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
  }

  public boolean hasDefaultDataCollection() {
    return dataCollectionDefaultEnabled != null;
  }

  public boolean isDataCollectionDefaultEnabled() {
    return dataCollectionDefaultEnabled != null && dataCollectionDefaultEnabled;
  }
}
