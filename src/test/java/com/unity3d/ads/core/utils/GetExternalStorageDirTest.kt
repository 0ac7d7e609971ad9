/*
 * Checks getExternalStorageDir against volumes registered on Robolectric's StorageManager shadow.
 * A primary volume in the mounted state gives its directory, and the same volume unmounted gives
 * null.
 */
package com.unity3d.ads.core.utils

import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.StorageVolumeBuilder

@RunWith(RobolectricTestRunner::class)
class GetExternalStorageDirTest {
    @Test
    fun `gives the primary storage volume's directory while it is mounted`() {
        val app = RuntimeEnvironment.getApplication()
        val storage = shadowOf(app.getSystemService(StorageManager::class.java))
        // Replaces the volume list with a single primary volume, so each check sees only the state
        // set last.
        fun primary(dir: String, state: String) {
            storage.resetStorageVolumeList()
            storage.addStorageVolume(
                StorageVolumeBuilder("primary", File(dir), "Primary", Process.myUserHandle(), state)
                    .setIsPrimary(true).build())
        }
        primary("/storage/emulated/0", Environment.MEDIA_MOUNTED)
        assertEquals(File("/storage/emulated/0"), getExternalStorageDir(app))
        primary("/storage/emulated/0", Environment.MEDIA_UNMOUNTED)
        assertNull(getExternalStorageDir(app))
    }
}
