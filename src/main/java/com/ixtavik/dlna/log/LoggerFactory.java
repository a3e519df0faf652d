/*
 * Lazily builds one shared Logger and resets its tag on every call.
 */
package com.ixtavik.dlna.log;

public class LoggerFactory {
	private static Logger instance = null;

	public static Logger getInstance() {
		if (instance == null)
			instance = new Logger();
		instance.setTag("BJMediaRender");
		return instance;
	}
}
