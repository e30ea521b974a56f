package net.seldeto.wallpaper.alice;

/**
 * Logging hook; logD has an empty body, so calls do nothing.
 */
public class LogUtil {
	// log出力ユーティリティ
	static public void logD(String className, String msg) { 
	}	
}
