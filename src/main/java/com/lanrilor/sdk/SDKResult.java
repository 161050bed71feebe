/*
 * Result codes for SDK calls, each paired with a log message. Positive codes mean success, 0 means
 * failure and negative codes are specific errors. SDKManager.checkResult throws for every code
 * that is 0 or below.
 */
package com.lanrilor.sdk;

public enum SDKResult
{
  /**
   * Only this constant has a positive code, so it is the only one checkResult lets through.
   */
  SDK_RES_SUCCESS(1, ""), 
  SDK_RES_FAIL(0, ""), 
  SDK_RES_UNAUTHORIZED_ACCESS(-1, "LanriLorSDKException Unauthorized access"), 
  SDK_RES_UNEXPECTED_EXCEPTION(-2, "LanriLorSDKException Unexpected exception"), 
  SDK_RES_INVALID_ARGUMENT(-3, "LanriLorSDKException Invalid argument(s)"), 
  SDK_RES_WEB_SERVICE_ERROR(-4, "LanriLorSDKException Web service error"), 
  SDK_RES_DEVICE_NOT_ENROLLED(-5, "LanriLorSDKException Device not enrolled"), 
  SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE(-10, "LanriLorSDKException LanriLor MDM Service Not Available"),
  SDK_RES_DEVICE_INIT_WITHOUT_CONTEXT(-11, "LanriLorSDKException Initialization Error");
  
  private int code;
  private String message;

  SDKResult(int code, String message) { this.code = code;
    this.message = message; }

  public int getCode()
  {
    return this.code;
  }

  public String getMessage() {
    return this.message;
  }
}
