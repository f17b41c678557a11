/*
 * Stand-in of the host platform (not part of the product): a logger with {} placeholders and the
 * throwable last.
 */
package kd.bos.logging;

/**
 * A logger.
 */
public interface Log {

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void error(String message, Throwable t);
}
