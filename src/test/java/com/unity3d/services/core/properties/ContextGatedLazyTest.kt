/*
 * Checks lazyOnceContextSet. While the provider's application context is null, each read reruns
 * the initializer and nothing is cached. The first read after a context appears caches its result
 * for good, even if the context later goes back to null.
 */
package com.unity3d.services.core.properties

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContextGatedLazyTest {
    @Test
    fun `reruns the initializer until the context is set, then caches once`() {
        var context: Context? = null
        val provider = object : ApplicationContextProvider {
            override val applicationContext get() = context
        }
        var runs = 0
        val value = provider.lazyOnceContextSet { ++runs }
        assertEquals(1, value.value)
        // The second read with no context ran the initializer again, giving 2.
        assertEquals(2, value.value)
        assertFalse(value.isInitialized())
        context = RuntimeEnvironment.getApplication()
        assertEquals(3, value.value)
        assertTrue(value.isInitialized())
        context = null
        // 3 still comes from the cache even though the context was cleared.
        assertEquals(3, value.value)
    }

    @Test
    fun `with ClientProperties as provider, caches once startup has set the context`() {
        // ClientProperties is process-wide and cannot be unset, so only the state after startup is checked.
        ClientProperties.setApplicationContext(RuntimeEnvironment.getApplication())
        var runs = 0
        val value = ClientProperties.lazyOnceContextSet { ++runs }
        assertEquals(1, value.value)
        assertEquals(1, value.value)
        assertTrue(value.isInitialized())
    }
}
