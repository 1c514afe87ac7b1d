/*
 * Binds a host id and value so invoking it calls saveEnv.
 */
package link.vantry.app.ui

internal class SaveEnvCall(private val env: Env, private val uuid: String, private val value: String) {

    suspend operator fun invoke(): String = env.api.saveEnv(uuid, value)
}
