/*
 * Runs AdsSdkInitializer through androidx startup's AppInitializer and checks what it leaves
 * behind. ClientProperties should hold the application and its context, the initialization time
 * should fall within the test's clock window, and ServiceProvider should hold two services built
 * in the background. The test then checks those services at work. The current-activity source
 * follows an activity through resume and pause, and the orientation repository reflects a
 * configuration change.
 */
package com.unity3d.services.core.configuration

import android.app.Activity
import android.content.res.Configuration
import androidx.startup.AppInitializer
import com.unity3d.ads.core.data.datasource.CurrentActivityDataSource
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.services.core.di.ServiceProvider
import com.unity3d.services.core.properties.ClientProperties
import com.unity3d.services.core.properties.SdkProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdsSdkInitializerTest {
    @Test
    fun startupSetsTheAppAndWarmsUpServices() {
        val app = RuntimeEnvironment.getApplication()
        val before = System.currentTimeMillis()
        AppInitializer.getInstance(app).initializeComponent(AdsSdkInitializer::class.java)

        assertSame(app.applicationContext, ClientProperties.applicationContext)
        assertSame(app, ClientProperties.getApplication())
        assertTrue(SdkProperties.getAppInitializationTimeSinceEpoch() in before..System.currentTimeMillis())

        // The warm-up builds both services in the background; wait for it before asking for them.
        val built = ServiceProvider::class.java.getDeclaredField("instances").apply { isAccessible = true }
            .get(null) as Map<*, *>
        // The 5000 ms deadline bounds the poll, so a warm-up that never finishes fails on the size
        // check rather than hanging the test.
        val deadline = System.currentTimeMillis() + 5_000
        while (built.size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(5)
        assertEquals(2, built.size)

        val activities = ServiceProvider.getService<CurrentActivityDataSource>("")
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        // setup drives the activity to resumed, where it is expected as the current activity;
        // pausing is expected to clear it.
        assertSame(controller.get(), activities.currentActivity)
        controller.pause()
        assertNull(activities.currentActivity)

        val orientation = ServiceProvider.getService<OrientationRepository>("")
        assertEquals(Configuration.ORIENTATION_PORTRAIT, orientation())
        // "+land" changes only the orientation qualifier, and the repository is expected to read
        // the new value on its next call.
        RuntimeEnvironment.setQualifiers("+land")
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, orientation())
    }
}
