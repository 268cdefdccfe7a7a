package evlaria.logging

import android.util.Log

/**
 * The SDK's log: every line goes to logcat and to each registered [Logger] (the persistent DB
 * log among them).
 */
class BringgLog {

    /** A receiver of every log line, such as the persistent logger. */
    interface Logger {
        fun log(priority: Int, tag: String, message: String)
    }

    companion object {
        private val loggers = java.util.concurrent.CopyOnWriteArrayList<Logger>()

        @JvmStatic
        fun register(logger: Logger) {
            loggers.addIfAbsent(logger)
        }

        @JvmStatic
        fun debug(tag: String, message: String) = log(Log.DEBUG, tag, message)

        @JvmStatic
        fun info(tag: String, message: String) = log(Log.INFO, tag, message)

        @JvmStatic
        fun warn(tag: String, message: String) = log(Log.WARN, tag, message)

        @JvmStatic
        fun error(tag: String, message: String?) = log(Log.ERROR, tag, message.toString())

        /** An error that is not fatal to the app but is reported with its stack trace. */
        @JvmStatic
        fun nonFatal(tag: String, message: String, throwable: Throwable) =
            log(Log.ERROR, tag, message + "\n" + Log.getStackTraceString(throwable))

        @JvmStatic
        fun nonFatal(throwable: Throwable) = nonFatal("NonFatal", throwable.toString(), throwable)

        private fun log(priority: Int, tag: String, message: String) {
            Log.println(priority, tag, message)
            for (logger in loggers) logger.log(priority, tag, message)
        }
    }
}
