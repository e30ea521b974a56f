package net.seldeto.wallpaper.alice;

import android.util.Log;

/**
 * Logging hook; logD writes the message at debug level under the given class name.
 */
public class LogUtil {
	// log出力ユーティリティ
	static public void logD(String className, String msg) { 
		Log.d(className, msg);
	}	
}
