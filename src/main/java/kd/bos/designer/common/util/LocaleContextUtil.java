/*
 * Runs a piece of work under a given locale. The locale is the JVM default (java.util.Locale),
 * which is what locale-sensitive reads such as multilingual names follow. The text is given in the
 * "zh_CN" style ("zh-CN" is accepted too); a null, blank or unreadable text leaves the current
 * locale in place. The previous defaults, including the display and format categories, are put
 * back in a finally block, so they are restored whether the work returns or throws.
 */
package kd.bos.designer.common.util;

import java.util.Locale;
import java.util.function.Supplier;

/**
 * 多语言上下文工具：在指定语言环境下执行操作，执行完成后恢复原语言环境
 */
public final class LocaleContextUtil {

    /**
     * The JVM default locale is shared by all threads, so switching and restoring it is done
     * under one lock; otherwise two overlapping calls could restore each other's locale and leave
     * the wrong one behind.
     */
    private static final Object LOCK = new Object();

    private LocaleContextUtil() {
        // Utility class
    }

    /**
     * 在指定语言环境下执行操作。
     *
     * @param locale 语言，如 "zh_CN"、"en_US"；为空时沿用当前语言环境
     * @param action 要执行的操作，非空
     * @param <T> 返回值类型
     * @return 操作的返回值
     */
    public static <T> T executeWithLocale(String locale, Supplier<T> action) {
        Locale target = parseLocale(locale);
        if (target == null) {
            return action.get();
        }
        synchronized (LOCK) {
            Locale previous = Locale.getDefault();
            Locale previousDisplay = Locale.getDefault(Locale.Category.DISPLAY);
            Locale previousFormat = Locale.getDefault(Locale.Category.FORMAT);
            try {
                Locale.setDefault(target);
                return action.get();
            } finally {
                Locale.setDefault(previous);
                Locale.setDefault(Locale.Category.DISPLAY, previousDisplay);
                Locale.setDefault(Locale.Category.FORMAT, previousFormat);
            }
        }
    }

    /**
     * "zh_CN" and "zh-CN" both give Locale.SIMPLIFIED_CHINESE's language and country. Returns null
     * for a null or blank text, and for one that names no language (e.g. "_CN" or "!!"), so the
     * caller keeps the current locale.
     */
    private static Locale parseLocale(String locale) {
        if (locale == null || locale.trim().isEmpty()) {
            return null;
        }
        Locale parsed = Locale.forLanguageTag(locale.trim().replace('_', '-'));
        if (parsed.getLanguage().isEmpty()) {
            return null;
        }
        return parsed;
    }
}
