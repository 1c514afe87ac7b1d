package link.vantry.app

/** Failed backend call. */
class ApiError(message: String, val status: Int = 0, val signedOut: Boolean = false, val confirm: Boolean = false) : Exception(message)
