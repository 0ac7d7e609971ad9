/*
 * Semantic version triple whose ordering compares major, then minor, then patch.
 */
package co.ab180.airbridge.core.common

data class Version(val major: Int, val minor: Int, val patch: Int) : Comparable<Version> {
    override fun compareTo(other: Version): Int {
        // For example, 1.10.0 sorts after 1.9.5 because minor 10 > 9.
        return compareValuesBy(this, other, Version::major, Version::minor, Version::patch)
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }
}
