/*
 * Turns an HTTP status code into a message string: each listed code maps to a localized string
 * resource, and any other code yields a fixed English text.
 */
package com.brivatia.Util;

import android.content.Context;

import com.example.brivatia.R;

public class ErrorCode {
	public static String ReturnString(Context context, int code){
		String message = null;
		// A new status code needs both a case here and a matching string resource.
		switch (code) {
		case 400:
			message = context.getResources().getString(R.string.Bad_request);
			break;
		case 403:
			message = context.getResources().getString(R.string.Forbidden);
			break;
		case 404:
			message = context.getResources().getString(R.string.File_not_found);
			break;
		case 405:
			message = context.getResources().getString(R.string.Resources_are_prohibited);
			break;
		case 406:
			message = context.getResources().getString(R.string.Not_Acceptable);
			break;
		case 407:
			message = context.getResources().getString(R.string.Proxy_authentication_required);
			break;
		case 408:
			message = context.getResources().getString(R.string.Request_timeout);
			break;
		case 500:
			message = context.getResources().getString(R.string.Unfulfilment);
			break;
		case 502:
			message = context.getResources().getString(R.string.Bad_gateway);
			break;
		// Covers every code not listed above, such as 401 or 503, including values that are not
		// HTTP codes.
		default:
			message = "Server Failure";
			break;
		}
		return message;
	}
}
