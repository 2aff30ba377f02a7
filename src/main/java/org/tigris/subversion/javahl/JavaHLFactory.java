package org.tigris.subversion.javahl;

import com.evbevex.fisheye.logging.Logs;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

/**
 * The LogMessage constructor differs between JavaHL versions, so the five-argument constructor taking a Date is
 * located and called reflectively.
 * 
 */
public class JavaHLFactory {
	/**
	 * Stays null when no five-argument constructor with a Date parameter exists, which makes
	 * createLogMessage always return null.
	 */
	static private Constructor logMessageConstructor;

	static {
		Class logMessageClass = LogMessage.class;
		Constructor[] cs = logMessageClass.getDeclaredConstructors();
		for (int i=0; i<cs.length; i++) {
			Constructor c = cs[i];
			Class[] clazzes = c.getParameterTypes();
			if (clazzes.length == 5) {
				for (int j=0; j<clazzes.length; j++) {
					// The first constructor with five parameters and at least one Date is taken;
					// the inner break only leaves the parameter loop.
					if (clazzes[j] == Date.class) {
						logMessageConstructor = c;
						break;
					}
				}
				// Needed to also leave the outer loop, since the inner break cannot.
				if (logMessageConstructor != null) {
					break;
				}
			}
		}
	}

	public static ChangePath createChangePath(String path, long cf, String cfp, char action) {
		return new ChangePath(path, cf, cfp, action, NodeKind.unknown);
	}
	/**
	 * Creates a javahl.LogMessage object, choosing the argument order from the type of the constructor's first
	 * parameter. Returns null if no suitable constructor was found or construction failed.
	 */
	public static LogMessage createLogMessage(String message, Date rdate, long revision, String author,ChangePath[] changePaths) {
		if (logMessageConstructor==null) {
			return null;
		} else {
			Class[] paramC = logMessageConstructor.getParameterTypes();
			try {
				// Only two orders are supported: a String first means message, Date, revision,
				// author, paths; anything else means paths, revision, author, date, message.
				if (paramC[0]==String.class) {
					//message first
					return (LogMessage)logMessageConstructor.newInstance(new Object[] {message, rdate, new Long(revision), author, changePaths});
				} else {
					//change paths first
					return (LogMessage)logMessageConstructor.newInstance(new Object[] {changePaths, new Long(revision), author, rdate, message});
				}
			} catch (IllegalAccessException e) {
				Logs.APP_LOG.warn("Error creating log message");
			} catch (InvocationTargetException e) {
				Logs.APP_LOG.warn("Error creating log message");
			} catch (InstantiationException e) {
				Logs.APP_LOG.warn("Error creating log message");
			}
			// Reached only after a logged failure, so callers must handle null here too.
			return null;
		}
	}
}
