/*
 * Yields text, prefixed by the controller tag, saying the in-app sync is still pending.
 */
package com.moengage.inapp.internal

private class GetSelfHandledInAppMessage2(
    private val controller: InAppController
) : Function0<String> {
    override fun invoke(): String = "${controller.tag} getSelfHandledInApp() : InApp sync pending."
}
