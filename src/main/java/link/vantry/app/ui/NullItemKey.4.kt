package link.vantry.app.ui

/**
 * Gives every item the key null, whatever the item is.
 */
val NullItemKey: (Any?) -> Any? = { null }
