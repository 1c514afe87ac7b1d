package link.vantry.app.ui

import link.vantry.app.Incident

// Applies the given operation to an incident on the server.
internal class IncidentOpBlock(
    private val env: Env,
    private val serverId: String,
    private val incident: Incident,
    private val op: String,
) : suspend () -> String {
    /**
     * op is passed to the API unchanged; the returned text is the result.
     */
    override suspend fun invoke(): String = env.api.incident(serverId, incident.id, op)
}
