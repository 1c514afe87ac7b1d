/*
 * Bundles one fetch's result, error text and loading flag together.
 */
package link.vantry.app.ui

/**
 * Defaults describe the start state: loading, with no data or error.
 */
data class Load<T>(val data: T? = null, val error: String? = null, val loading: Boolean = true)
