package com.lanrilor.sdk;

/**
 * Exception class. Represents a SDKResult object
 */
@SuppressWarnings("serial")
public class SdkException extends Exception
{
    /**
     * Last known error returned from SDK
     */
	private static SDKResult lastError = SDKResult.SDK_RES_FAIL;
	
    /**
     * Constructor
     * @param resObj SDKResult object
     */
	public SdkException(SDKResult resObj)
	{
	    super(resObj.getMessage());
		// lastError is static, so every new instance overwrites it and it holds the most recently
		// constructed result.
		lastError = resObj;
	}
}
