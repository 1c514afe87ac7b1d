package link.vantry.app.ui

import link.vantry.app.Incident

/**
 * Turns an index into a key by applying key to that incident; an out-of-range index throws.
 */
private class VoicePatrolItemKey(private val key: (Incident) -> Any?, private val items: List<Incident>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
