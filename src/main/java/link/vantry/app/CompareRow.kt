/*
 * Serializable comparison row; fields missing from input decode to empty strings, and note to
 * null.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class CompareRow(
    val feature: String = "",
    val free: String = "",
    val user: String = "",
    val server: String = "",
    val note: String? = null,
)
