/*
 * Implements the RDNA IDV callback interface so that each IDV event reaching Android is passed on
 * to the React Native side. Every override finds its own method name through an anonymous object's
 * enclosing method, logs it, and hands the React context, a main-looper Handler, that name and the
 * raw response string to Util.emitResponseToRN. The Handler is built once in init and shared by
 * all callbacks. onDatabaseDownloadProgress is the one override that logs without emitting.
 */
package com.selritix

import android.os.Handler
import com.facebook.react.bridge.ReactApplicationContext
import com.norvirex.rdna.RDNA

// Forwards IDV callbacks to React Native; each event is named after the callback method that received it.
class SelriTixIdvCallback(reactContext: ReactApplicationContext): RDNA.RDNAIDVCallbacks {
  /**
   * Assigned in init through createUiHandler, so it is set before any callback can be invoked on
   * this instance.
   */
  private lateinit var uiHandler: Handler
  private val reactContext: ReactApplicationContext

  /**
   * The order matters: createUiHandler reads this.reactContext, so it must run after the
   * assignment. Swapping the two lines would call mainLooper on a field not yet set and throw.
   */
  init {
    this.reactContext = reactContext
    createUiHandler()
  }

  /**
   * A Handler built on the context's main looper runs posted work on the main thread, whichever
   * thread the SDK uses to call these callbacks.
   */
  private fun createUiHandler() {
    uiHandler = Handler(this.reactContext.mainLooper)
  }

  /**
   * object{} declares an anonymous class inside this method, so its enclosingMethod is this method
   * and the name is "getIDVDocumentScanProcessStartConfirmation". Renaming an override therefore
   * renames the event the JavaScript side must listen for.
   */
  override fun getIDVDocumentScanProcessStartConfirmation(response: String?) {
    Util.log(object{}.javaClass.enclosingMethod?.name)
    Util.emitResponseToRN(this@SelriTixIdvCallback.reactContext, uiHandler, object{}.javaClass.enclosingMethod!!.name, response)
  }

  override fun getIDVPalmVeinBiometricProcessStartConfirmation(response: String?) {
    Util.log(object{}.javaClass.enclosingMethod?.name)
    Util.emitResponseToRN(this@SelriTixIdvCallback.reactContext, uiHandler, object{}.javaClass.enclosingMethod!!.name, response)
  }

  /**
   * The response is passed through as the SDK gave it, possibly null; no parsing or checking
   * happens here.
   */
  override fun onIDVAgentKYCResponse(response: String?) {
    Util.log(object{}.javaClass.enclosingMethod?.name)
    Util.emitResponseToRN(this@SelriTixIdvCallback.reactContext, uiHandler, object{}.javaClass.enclosingMethod!!.name, response)
  }

  override fun getIDVSelfieProcessStartConfirmation(response: String?) {
    Util.log(object{}.javaClass.enclosingMethod?.name)
    Util.emitResponseToRN(this@SelriTixIdvCallback.reactContext, uiHandler, object{}.javaClass.enclosingMethod!!.name, response)
  }

  override fun getIDVConfirmDocumentDetails(response: String?) {
    Util.log(object{}.javaClass.enclosingMethod?.name)
    Util.emitResponseToRN(this@SelriTixIdvCallback.reactContext, uiHandler, object{}.javaClass.enclosingMethod!!.name, response)
  }

  override fun getIDVSelfieConfirmation(response: String?) {
    Util.log(object{}.javaClass.enclosingMethod?.name)
    Util.emitResponseToRN(this@SelriTixIdvCallback.reactContext, uiHandler, object{}.javaClass.enclosingMethod!!.name, response)
  }

  override fun onIDVCheckUserBiometricTemplateStatus(response: String?) {
    Util.log(object{}.javaClass.enclosingMethod?.name)
    Util.emitResponseToRN(this@SelriTixIdvCallback.reactContext, uiHandler, object{}.javaClass.enclosingMethod!!.name, response)
  }

  override fun onIDVServerBiometricAuthenticationResult(response: String?) {
    Util.log(object{}.javaClass.enclosingMethod?.name)
    Util.emitResponseToRN(this@SelriTixIdvCallback.reactContext, uiHandler, object{}.javaClass.enclosingMethod!!.name, response)
  }

  override fun getIDVBiometricOptInConsent(response: String?) {
    Util.log(object{}.javaClass.enclosingMethod?.name)
    Util.emitResponseToRN(this@SelriTixIdvCallback.reactContext, uiHandler, object{}.javaClass.enclosingMethod!!.name, response)
  }

  override fun onIDVBiometricOptOutStatus(response: String?) {
    Util.log(object{}.javaClass.enclosingMethod?.name)
    Util.emitResponseToRN(this@SelriTixIdvCallback.reactContext, uiHandler, object{}.javaClass.enclosingMethod!!.name, response)
  }

  override fun onIDVBiometricOptInStatus(response: String?) {
    Util.log(object{}.javaClass.enclosingMethod?.name)
    Util.emitResponseToRN(this@SelriTixIdvCallback.reactContext, uiHandler, object{}.javaClass.enclosingMethod!!.name, response)
  }

  override fun onIDVOptInCapturedFrameConfirmation(response: String?) {
    Util.log(object{}.javaClass.enclosingMethod?.name)
    Util.emitResponseToRN(this@SelriTixIdvCallback.reactContext, uiHandler, object{}.javaClass.enclosingMethod!!.name, response)
  }

  override fun onIDVActivatedCustomerKYCResponse(response: String?) {
    Util.log(object{}.javaClass.enclosingMethod?.name)
    Util.emitResponseToRN(this@SelriTixIdvCallback.reactContext, uiHandler, object{}.javaClass.enclosingMethod!!.name, response)
  }

  override fun onIDVAdditionalDocumentScan(response: String?) {
    Util.log(object{}.javaClass.enclosingMethod?.name)
    Util.emitResponseToRN(this@SelriTixIdvCallback.reactContext, uiHandler, object{}.javaClass.enclosingMethod!!.name, response)
  }

  /**
   * This pattern repeats for every override; a new callback added to the interface needs its own
   * override here to reach React Native.
   */
  override fun onIDVKYCProgress(response: String?) {
    Util.log(object{}.javaClass.enclosingMethod?.name)
    Util.emitResponseToRN(this@SelriTixIdvCallback.reactContext, uiHandler, object{}.javaClass.enclosingMethod!!.name, response)
  }

  /**
   * Only logs: no event is emitted, so JavaScript gets no database download progress.
   */
  override fun onDatabaseDownloadProgress(response: String?) {
    Util.log(object{}.javaClass.enclosingMethod?.name)
  }

  /**
   * The event name comes from the method name, exactly as in the other emitting overrides.
   */
  override fun onIDVPalmVeinBiometricVerifyResponse(response: String?) {
    Util.log(object{}.javaClass.enclosingMethod?.name)
    Util.emitResponseToRN(this@SelriTixIdvCallback.reactContext, uiHandler, object{}.javaClass.enclosingMethod!!.name, response)
  }
}
