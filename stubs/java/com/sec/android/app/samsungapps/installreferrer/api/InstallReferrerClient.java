/*
 * Stand-in for the Galaxy Store install-referrer client library, which no registry serves: only
 * the members the Galaxy Store runner calls, shaped like the Play Install Referrer client. Its
 * transport is a query to the Galaxy Store app's referrer ContentProvider.
 */
package com.sec.android.app.samsungapps.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

public final class InstallReferrerClient {
  public static final String STORE_PACKAGE = "com.sec.android.app.samsungapps";
  public static final String AUTHORITY = "com.sec.android.app.samsungapps.installreferrer";

  public static final class InstallReferrerResponse {
    public static final int OK = 0;
    public static final int SERVICE_UNAVAILABLE = 1;
    public static final int FEATURE_NOT_SUPPORTED = 2;

    private InstallReferrerResponse() {
    }
  }

  public static final class Builder {
    private final Context context;

    private Builder(Context context) {
      this.context = context;
    }

    public InstallReferrerClient build() {
      return new InstallReferrerClient(context);
    }
  }

  private final Context context;
  private ReferrerDetails details;

  private InstallReferrerClient(Context context) {
    this.context = context.getApplicationContext();
  }

  public static Builder newBuilder(Context context) {
    return new Builder(context);
  }

  /** Asks the store for this app's referrer, then tells the listener how that went. */
  public void startConnection(InstallReferrerStateListener listener) {
    try {
      context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
    } catch (PackageManager.NameNotFoundException e) {
      listener.onInstallReferrerSetupFinished(InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
      return;
    }
    Uri uri = new Uri.Builder().scheme("content").authority(AUTHORITY)
        .appendPath(context.getPackageName()).build();
    try (Cursor cursor = context.getContentResolver().query(uri, ReferrerDetails.COLUMNS, null, null, null)) {
      if (cursor == null || !cursor.moveToFirst()) {
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE);
        return;
      }
      details = new ReferrerDetails(cursor.getString(0), cursor.getLong(1), cursor.getLong(2));
    }
    listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
  }

  /** The referrer the last successful connection read, or null. */
  public ReferrerDetails getInstallReferrer() {
    return details;
  }

  public void endConnection() {
    details = null;
  }
}
