/*
 * Yields only the controller tag and the processPendingNudgeCalls() label.
 */
package com.moengage.inapp.internal

private class ProcessPendingNudgeDisplayRequestMessage1(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} processPendingNudgeCalls() : "
}
