package com.belvatec.fn;

import android.telephony.SmsManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SmsModule extends ReactContextBaseJavaModule implements NewConnection {

  SmsModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return "SmsModule";
  }

  /**
   * Sends a text message from the device and reports whether it was sent
   */
  @ReactMethod
  public void sendSms(String phoneNumber, String message, Promise promise) {
    try {
      SmsManager smsManager = SmsManager.getDefault();
      smsManager.sendTextMessage(phoneNumber, null, message, null, null);
      setstatus(true);
      promise.resolve(true);
    } catch (Exception e) {
      setstatus(false);
      promise.reject("Error in sending SMS", e);
    }
  }

  @Override
  public void setstatus(Boolean status) {
    MainActivity.messagestatus = status;
  }
}
