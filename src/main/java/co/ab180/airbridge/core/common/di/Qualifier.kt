/*
 * Names a bean; find compares qualifiers by value only.
 */
package co.ab180.airbridge.core.common.di

internal data class Qualifier(val value: String)
