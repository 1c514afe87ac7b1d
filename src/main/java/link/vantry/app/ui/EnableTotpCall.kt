/*
 * Sends the code state's value to env.api.totpEnable and returns the CodesResp it yields; the
 * value is read at each call, not at construction.
 */
package link.vantry.app.ui

import androidx.compose.runtime.MutableState

import link.vantry.app.CodesResp

internal class EnableTotpCall(private val env: Env, private val code: MutableState<String>) {
    suspend operator fun invoke(): CodesResp = env.api.totpEnable(code.value)
}
