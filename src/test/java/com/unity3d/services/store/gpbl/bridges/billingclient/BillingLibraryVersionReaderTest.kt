/*
 * Tests BillingLibraryVersionReader with a ClassLoader that returns a fixed list of property-file
 * URLs. The reader is expected to scan them in order and take the version from the first file
 * whose client is billing and whose version is accepted. It should skip unreadable files, other
 * clients, versions with a suffix and files with no version. It should give null when no file
 * qualifies, when the loader is null, or when listing the resources fails.
 */
package com.unity3d.services.store.gpbl.bridges.billingclient

import java.io.File
import java.io.IOException
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.util.Collections
import java.util.Enumeration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class BillingLibraryVersionReaderTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun props(text: String): URL = tmp.newFile().apply { writeText(text) }.toURI().toURL()

    /**
     * getResources ignores the name and returns the given URLs in order, so the argument order is
     * the loader order the reader sees.
     */
    private fun loader(vararg urls: URL) = object : ClassLoader(null) {
        override fun getResources(name: String): Enumeration<URL> = Collections.enumeration(urls.toList())
    }

    /**
     * Opening this URL throws IOException, which the reader is expected to skip.
     */
    private val unreadable = URL(null, "broken:billing.properties", object : URLStreamHandler() {
        override fun openConnection(u: URL): URLConnection = throw IOException("unreadable")
    })

    @Test
    fun `takes the first acceptable billing properties in loader order`() {
        val rejected = arrayOf(
            unreadable,
            props("client=other\nversion=5.0.0"),
            props("client=billing\nversion=6.0.1-beta"),
            props("client=billing"),
        )
        // Spaces around keys and values are trimmed, so "version = 6.0.1 " reads as 6.0.1.
        val good = props("client = billing\nversion = 6.0.1 ")
        val later = props("client=billing\nversion=7.0")
        assertEquals("6.0.1", BillingLibraryVersionReader(loader(*rejected, good, later)).read())
        // Order decides: with later listed first, its 7.0 wins over 6.0.1.
        assertEquals("7.0", BillingLibraryVersionReader(loader(later, good)).read())
        assertNull(BillingLibraryVersionReader(loader(*rejected)).read())
    }

    @Test
    fun `null loader or a failing listing gives null`() {
        assertNull(BillingLibraryVersionReader(null).read())
        val failing = object : ClassLoader(null) {
            override fun getResources(name: String): Enumeration<URL> = throw IOException(name)
        }
        assertNull(BillingLibraryVersionReader(failing).read())
    }
}
