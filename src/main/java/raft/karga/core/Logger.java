/*
 * Named loggers are created on first request and cached in a static map, each with its own
 * threshold, optional matchers and output stream. Every public call funnels into log, which finds
 * the caller's stack frame, filters the message, formats it with MessageFormat and hands it to
 * doLog for printing. Higher numbers mean more severe levels, and ALL has a special meaning as a
 * threshold.
 */
package raft.karga.core;

import java.io.PrintStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

public class Logger {

	private static final boolean DEBUG = true;

	/**
	 * A message passes when its level is at least the threshold: with WARNING (90) set, info (80)
	 * is dropped and severe (100) is kept.
	 */
	public static final int SEVERE = 100;
	public static final int WARNING = 90;
	public static final int INFO = 80;
	public static final int FINE = 70;
	public static final int ALL = 1000;

	protected int logLevel = WARNING;
	
	protected PatternMatcher matcher = null;
	protected LeveledPatternMatcher leveledMatcher = null;

	private transient PrintStream printStream = null;

	private static SortedMap<String, Logger> loggers = new TreeMap<String, Logger>();
	public static Logger getLogger() {
		return getLogger("");
	}
	public static Logger getLogger(String name) {
		Logger rc = null;
		// Lookup and insert happen under the map's lock, so concurrent callers with the same name
		// get one shared instance.
		synchronized (loggers) {
			Logger logger = loggers.get(name);
			if (null == logger) {
				logger = new Logger();
				loggers.put(name, logger);
			}
			rc = logger;
		}
		return rc;
	}

	protected Logger() {
		// Defaults: WARNING threshold, no matchers, output to System.out.
		this(WARNING, null, null, null);
	}
	
	public Logger(int logLevel, PatternMatcher matcher, LeveledPatternMatcher leveledMatcher, PrintStream printStream) {
		this.logLevel = logLevel;
		this.matcher = matcher;
		this.leveledMatcher = leveledMatcher;
		this.printStream = printStream != null ? printStream : System.out;
	}

	public void setPatternMatcher(PatternMatcher m) {
		matcher = m;
	}
	
	public void setLeveledPatternMatcher(LeveledPatternMatcher m) {
		leveledMatcher = m;
	}
	
	public final int getLevel() {
		return logLevel;
	}

	public final void setLevel(int level) {
		logLevel = level;
	}

	public void setLevel(String level) {
		try {
			// Reflects on public fields of the runtime class, so "INFO" resolves to 80; an unknown
			// name or a non-int field becomes an IllegalArgumentException.
			Field field = this.getClass().getField(level);
			setLevel(field.getInt(null));
		} catch (Exception e) {
			throw new IllegalArgumentException("log level: " + level, e);
		}
	}

	public final void severe(String message) {
		// Depth 3 skips getExecutionPoint, log and this method, so the recorded frame is the
		// caller; another wrapper layer would shift it.
		log(SEVERE, message, 3, null);
	}

	public final void warning(String message) {
		log(WARNING, message, 3, null);
	}

	public final void info(String message) {
		log(INFO, message, 3, null);
	}

	public final void fine(String message) {
		log(FINE, message, 3, null);
	}
	
	public final void all(String message) {
		log(ALL, message, 3, null);
	}

	public final void severe(String message, Object... arg) {
		log(SEVERE, message, 3, arg);
	}

	public final void warning(String message, Object... arg) {
		log(WARNING, message, 3, arg);
	}

	public final void info(String message, Object... arg) {
		log(INFO, message, 3, arg);
	}

	public final void fine(String message, Object... arg) {
		log(FINE, message, 3, arg);
	}
	
	public final void all(String message, Object... arg) {
		log(ALL, message, 3, arg);
	}

	public final void warning(Throwable t) {
		log(WARNING, quote(String.valueOf(t)), 3, new Object[]{t});
	}

	public final void severe(Throwable t) {
		log(SEVERE, quote(String.valueOf(t)), 3, new Object[]{t});
	}

	private static String quote(String text) {
		// Doubling single quotes and wrapping the text in quotes makes MessageFormat print it
		// literally, e.g. it's {x} becomes 'it''s {x}', so braces in exception text are not read
		// as placeholders.
		return "'" + text.replace("'", "''") + "'";
	}

	protected Object[] convertArgs(Object[] args) {
		// Rewrites the caller's array in place, leaving null entries untouched.
		if (null == args) return null;
		for (int i = 0; i < args.length; i++) {
			if (null == args[i]) continue;
			args[i] = Util.Format.format(args[i]);
		}
		return args;
	}

	/**
	 * Returns the stack frame the given number of frames above this method,
	 * or the outermost frame if the stack is shallower.
	 * */
	protected final StackTraceElement getExecutionPoint(int stackTraceDepth) {
		Throwable t = new Throwable();
		t.fillInStackTrace();
		StackTraceElement[] elem = t.getStackTrace();
		return elem.length > stackTraceDepth ? elem[stackTraceDepth] : elem[elem.length - 1];
	}

	protected void doLog(int level, String message, Throwable t,
			StackTraceElement execPoint, String thread) {
		String prefix = Util.Date.formatFine(new Date()) + " ";
		// Labels are padded to one width so message text lines up; levels other than the five
		// constants print as UNKNOWN.
		switch (level) {
			case SEVERE  : prefix += " SEVERE : "; break;
			case WARNING : prefix += "WARNING : "; break;
			case INFO    : prefix += "   INFO : "; break;
			case FINE    : prefix += "   FINE : "; break;
			case ALL     : prefix += "    ALL : "; break;
			default      : prefix += "UNKNOWN : "; break;
		}
		printStream.println(prefix + message + " [" + execPoint.getFileName() + ", " + execPoint.getClassName() + ":" + execPoint.getMethodName() + " " + execPoint.getLineNumber() + "] [" + thread + "]");
		if (null != t) t.printStackTrace(printStream);
	}

	protected final void log(int level, String message, int stackTraceDepth, Object[] args) {

		StackTraceElement execPoint = getExecutionPoint(stackTraceDepth);
		// A leveled matcher, when set, decides alone and receives both levels; otherwise the
		// threshold applies first, then the plain matcher on the caller's class name.
		if (null != leveledMatcher) {
			if (!leveledMatcher.matches(execPoint.getClassName(), level, logLevel)) {
				System.out.println(this + " leveled matcher rejected [" + execPoint.getClassName() + "] level: " + level);
				return;
			}
		} else {
			// A threshold of ALL turns off level filtering, even though ALL is numerically the
			// highest level.
			if (ALL != logLevel && level < logLevel) {
				return;
			}
			if (null != matcher && !matcher.matches(execPoint.getClassName())) {
				System.out.println(this + " matcher rejected [" + execPoint.getClassName() + "]");
				return;
			}
		}

		String logText = null;
		// Looked up before convertArgs runs, so the first Throwable is found before the arguments
		// are reformatted.
		Throwable throwable = getThrowable(args);
		String thread = Thread.currentThread().getName();
		try {
			args = convertArgs(args);
			// Without arguments the message is printed verbatim, so its braces and quotes are not
			// interpreted.
			logText = (null == args) ? message : MessageFormat.format(message, args);
		} catch (Exception e) {
			e.printStackTrace();
			// If formatting fails, a fallback line with the raw message and arguments is logged
			// instead of losing the entry.
			logText = MessageFormat.format(
					"Exception while formating text [{0}] with [{1}]",
					message, Util.String.arrayToString(args));
		}
		doLog(level, logText, throwable, execPoint, thread);
	}

	private Throwable getThrowable(Object[] args) {
		if (null == args) return null;
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof Throwable) return (Throwable) args[i];
		}
		return null;
	}

	public static interface PatternMatcher extends Serializable {
		boolean matches(String message);
	}

	public static interface LeveledPatternMatcher extends Serializable {
		boolean matches(String message, int level, int filterLevel);
	}

}
