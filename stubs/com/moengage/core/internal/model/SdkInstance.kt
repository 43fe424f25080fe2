// Stand-in for the marketing SDK core's SdkInstance (not served): one initialised app id with its
// logger and worker thread.
package com.moengage.core.internal.model

import com.moengage.core.DataCenter
import com.moengage.core.internal.executor.TaskHandler
import com.moengage.core.internal.logger.Logger

class SdkInstance(val instanceMeta: InstanceMeta, val dataCenter: DataCenter, val logger: Logger) {
    val taskHandler = TaskHandler(logger)
}

class InstanceMeta(val instanceId: String, val isDefaultInstance: Boolean)
