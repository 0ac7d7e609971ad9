/*
 * Scans every billing.properties resource visible to the class loader. It returns the version of
 * the first resource whose client is billing and whose version is dotted digits.
 */
package com.unity3d.services.store.gpbl.bridges.billingclient

import java.util.Collections
import java.util.Properties

/**
 * Reads the Google Play Billing Library version from the `billing.properties` resources
 * visible to the given ClassLoader.
 */
class BillingLibraryVersionReader(private val classLoader: ClassLoader? = BillingLibraryVersionReader::class.java.classLoader) {

    companion object {
        private const val BILLING_PROPERTIES = "billing.properties"
        private const val VERSION_KEY = "version"
        private const val CLIENT_KEY = "client"
        private const val BILLING_CLIENT = "billing"
        /**
         * Whole-string match, so 5.2.1 matches but 5.2-beta or 5. does not.
         */
        private val VERSION_PATTERN = Regex("""\d+(\.\d+)*""")
    }

    /** @return the bundled billing library version, or null if it can't be determined. */
    fun read(): String? {
        // A null loader or a failure while listing resources returns null at once.
        val resources = runCatching {
            classLoader?.getResources(BILLING_PROPERTIES)?.let { Collections.list(it) }
        }.getOrNull() ?: return null

        for (url in resources) {
            // A resource that fails to open or parse gives null here, and the loop moves on to the
            // next one.
            val version = runCatching {
                val props = Properties()
                url.openStream().use(props::load)

                // This return leaves only the runCatching block, giving null for this resource.
                val version = props.getProperty(VERSION_KEY)?.trim() ?: return@runCatching null
                val client = props.getProperty(CLIENT_KEY)?.trim()
                // A missing client key also rejects the resource.
                if (client != BILLING_CLIENT || !VERSION_PATTERN.matches(version)) {
                    null
                } else {
                    version
                }
            }.getOrNull()
            if (version != null) {
                return version
            }
        }

        return null
    }
}
