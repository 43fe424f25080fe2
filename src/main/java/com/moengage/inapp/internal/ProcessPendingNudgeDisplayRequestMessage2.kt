/*
 * Yields tag-prefixed text naming the InAppPosition for which pending nudge calls will be
 * processed.
 */
package com.moengage.inapp.internal

import com.moengage.inapp.model.enums.InAppPosition

private class ProcessPendingNudgeDisplayRequestMessage2(
    private val controller: InAppController,
    private val position: InAppPosition
) : Function0<String> {
    /**
     * The position is embedded through its toString(), and the literal keeps the double space
     * after the colon.
     */
    override fun invoke(): String =
        "${controller.tag} processPendingNudgeCalls() :  will process for position: $position"
}
