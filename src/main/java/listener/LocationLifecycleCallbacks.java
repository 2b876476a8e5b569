package listener;

/**
 * What a service provider reports once it has a context and callbacks.
 */
public interface LocationLifecycleCallbacks {

  /**
   * The provider has checked its service; isAvailable and canResolve hold the answer.
   */
  void onConnected();

  /**
   * The provider stopped before it could check, for example when its permission request was
   * interrupted.
   */
  void onStopped();

  /**
   * The provider cannot check its service.
   */
  void onConnectionFailed();

}
