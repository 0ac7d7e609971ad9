package co.ab180.airbridge;

/**
 * Build flags. A restricted build never binds to third-party services.
 */
public final class BuildConfig {
  public static final boolean RESTRICTED = false;

  private BuildConfig() {
  }
}
