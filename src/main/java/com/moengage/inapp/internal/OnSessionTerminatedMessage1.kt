/*
 * Yields tag-prefixed text reporting that the test in-app session was terminated, with the
 * termination meta appended through its toString().
 */
package com.moengage.inapp.internal

import com.moengage.inapp.internal.model.enums.SessionTerminationMeta

private class OnSessionTerminatedMessage1(
    private val controller: InAppController,
    private val sessionTerminationMeta: SessionTerminationMeta
) : Function0<String> {
    override fun invoke(): String =
        "${controller.tag} onSessionTerminated(): TestInAppSession terminated: $sessionTerminationMeta"
}
