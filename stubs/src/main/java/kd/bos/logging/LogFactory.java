/*
 * Stand-in of the host platform (not part of the product): logs over java.util.logging.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out loggers.
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void debug(String message, Object... args) {
                log(Level.FINE, message, args);
            }

            @Override
            public void info(String message, Object... args) {
                log(Level.INFO, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                log(Level.WARNING, message, args);
            }

            @Override
            public void error(String message, Object... args) {
                log(Level.SEVERE, message, args);
            }

            @Override
            public void error(String message, Throwable t) {
                logger.log(Level.SEVERE, message, t);
            }

            private void log(Level level, String message, Object... args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                Throwable thrown = null;
                int count = args == null ? 0 : args.length;
                if (count > 0 && args[count - 1] instanceof Throwable) {
                    thrown = (Throwable) args[count - 1];
                    count--;
                }
                StringBuilder text = new StringBuilder();
                int from = 0;
                for (int i = 0; i < count; i++) {
                    int at = message.indexOf("{}", from);
                    if (at < 0) {
                        break;
                    }
                    text.append(message, from, at).append(args[i]);
                    from = at + 2;
                }
                text.append(message.substring(from));
                logger.log(level, text.toString(), thrown);
            }
        };
    }
}
