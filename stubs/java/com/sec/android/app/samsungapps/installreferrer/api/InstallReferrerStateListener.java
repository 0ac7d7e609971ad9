/*
 * Stand-in for the Galaxy Store install-referrer client library (see InstallReferrerClient).
 */
package com.sec.android.app.samsungapps.installreferrer.api;

public interface InstallReferrerStateListener {
  void onInstallReferrerSetupFinished(int responseCode);
}
