package analytics;

/**
 * The app's analytics: Main and Favourites switch collection off and clear what was collected when
 * the user may be in the EEA, and switch it on otherwise.
 */
public interface AnalyticsService {

  void setCollectionEnabled(boolean enabled);

  void resetData();
}
