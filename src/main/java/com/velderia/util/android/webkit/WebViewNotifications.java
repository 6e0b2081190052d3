/*
 * Turns on WebView platform notifications on devices below API level 17 by calling the method
 * reflectively; on later levels it does nothing, and any reflection failure is logged through
 * ErrorLogger with this class's logger.
 */
package com.velderia.util.android.webkit;

import android.os.Build;
import android.webkit.WebView;

import com.velderia.interceptor.license.ErrorLogger;
import com.velderia.log.LogFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Logger;

public class WebViewNotifications
{
	private static final Logger LOGGER = LogFactory.getLogger(WebViewNotifications.class);

	public static void enablePlatformNotifications()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			// Looked up by reflection, only below API level 17
			try
			{
				Method enablePlatformNotifications = WebView.class.getMethod("enablePlatformNotifications");
				// Invoking with a null target requires the method to be static.
				enablePlatformNotifications.invoke(null);
			}
			catch (NoSuchMethodException fail)
			{
				ErrorLogger.logError(LOGGER, fail);
			}
			catch (InvocationTargetException fail)
			{
				ErrorLogger.logError(LOGGER, fail);
			}
			catch (IllegalAccessException fail)
			{
				ErrorLogger.logError(LOGGER, fail);
			}
		}
	}
}
