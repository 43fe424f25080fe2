package com.selritix

import android.os.Handler
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule

object Util {
  private const val TAG = "SelriTix"

  fun log(message: String?) {
    Log.d(TAG, message ?: "")
  }

  /** Sends one callback's JSON to JavaScript as the named event, on the handler's thread. */
  fun emitResponseToRN(reactContext: ReactApplicationContext, handler: Handler, eventName: String, response: String?) {
    handler.post {
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, response)
    }
  }
}
