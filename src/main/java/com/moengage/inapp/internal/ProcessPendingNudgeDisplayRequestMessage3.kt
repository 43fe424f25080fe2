/*
 * Yields only the controller tag and the processPendingNudgeCalls() label, the same text as
 * Message1.
 */
package com.moengage.inapp.internal

private class ProcessPendingNudgeDisplayRequestMessage3(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} processPendingNudgeCalls() : "
}
