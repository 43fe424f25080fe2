// Stand-in for the marketing SDK's in-app enums (not served).
package com.moengage.inapp.internal.model.enums

import com.moengage.inapp.internal.model.testinapp.TestInAppMeta

enum class DisplaySize { FULLSCREEN, MINIMISED }

enum class EvaluationStatusCode { CANCELLED_BEFORE_DELAY }

enum class LifecycleType { SHOWN, DISMISS }

enum class SessionTerminationType { NEW_SESSION_STARTED, SESSION_TIMEOUT }

enum class StateUpdateType { SHOWN }

data class SessionTerminationMeta(val terminationType: SessionTerminationType, val testInAppMeta: TestInAppMeta)
