package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class Person(
    val id: String,
    val name: String = "",
    // Kept verbatim; only HTTPS URLs are exposed through `picture`.
    val avatar: String? = null,
) {
    /**
     * Plain HTTP, relative or other avatar values give null here.
     */
    val picture: String? get() = avatar?.takeIf { it.startsWith("https://") }
}
