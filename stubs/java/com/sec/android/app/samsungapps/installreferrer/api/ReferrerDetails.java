/*
 * Stand-in for the Galaxy Store install-referrer client library (see InstallReferrerClient): the
 * referrer the store recorded, timestamps in seconds.
 */
package com.sec.android.app.samsungapps.installreferrer.api;

public final class ReferrerDetails {
  static final String[] COLUMNS = {
      "install_referrer", "referrer_click_timestamp_seconds", "install_begin_timestamp_seconds"};

  private final String installReferrer;
  private final long referrerClickTimestampSeconds;
  private final long installBeginTimestampSeconds;

  ReferrerDetails(String installReferrer, long referrerClickTimestampSeconds, long installBeginTimestampSeconds) {
    this.installReferrer = installReferrer;
    this.referrerClickTimestampSeconds = referrerClickTimestampSeconds;
    this.installBeginTimestampSeconds = installBeginTimestampSeconds;
  }

  public String getInstallReferrer() {
    return installReferrer;
  }

  public long getReferrerClickTimestampSeconds() {
    return referrerClickTimestampSeconds;
  }

  public long getInstallBeginTimestampSeconds() {
    return installBeginTimestampSeconds;
  }
}
