/*
 * Finds the root directory of the device's primary external storage, returning null when it is
 * unavailable. On Android R and newer it asks the StorageManager volume API; on older versions it
 * uses the deprecated Environment API.
 */
package com.unity3d.ads.core.utils

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import java.io.File

fun getExternalStorageDir(context: Context): File? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        primaryStorageVolumeDir(context)
    } else {
        legacyExternalStorageDir()
    }

@Suppress("DEPRECATION")
fun legacyExternalStorageDir(): File? =
    when (Environment.getExternalStorageState()) {
        // Read-only media still yields the directory; any other state, such as removed or
        // unmounted, yields null.
        Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY -> {
            Environment.getExternalStorageDirectory()
        }
        else -> null
    }

/**
 * Null if the service, the primary volume or its directory is missing.
 */
fun primaryStorageVolumeDir(context: Context): File? =
    context.getSystemService(StorageManager::class.java)?.primaryStorageVolume?.directory
