/*
 * Sends the "kill" power action for the given uuid through env.api and returns its string result.
 */
package link.vantry.app.ui

suspend fun hostKill(env: Env, uuid: String): String = env.api.hostPower(uuid, "kill")
