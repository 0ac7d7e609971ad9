/*
 * Stand-in for Play services' CronetProviderInstaller (Play services are not usable from Maven
 * here). Play services' Cronet provider can't be installed on this host, so installing does
 * nothing.
 */
package com.google.android.gms.net;

import android.content.Context;

public final class CronetProviderInstaller {
  private CronetProviderInstaller() {
  }

  public static void installProvider(Context context) {
  }
}
