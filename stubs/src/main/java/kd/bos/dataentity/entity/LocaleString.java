/* Stand-in of the host platform's multilingual text value (not part of the product). */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Locale;

/**
 * A multilingual text: a map from a locale code ("zh_CN", "en_US", ...) to the text in that locale.
 */
public class LocaleString extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    /** The locale used when the current locale has no text. */
    private static final String FALLBACK_LOCALE = "zh_CN";

    public LocaleString() {
    }

    /** Creates a text holding {@code text} for the current locale. */
    public LocaleString(String text) {
        setLocaleValue(text);
    }

    /** Sets the text of the current locale. */
    public void setLocaleValue(String text) {
        put(currentLocale(), text);
    }

    /** The text of the current locale, else of zh_CN, else any text; "" when there is none. */
    @Override
    public String toString() {
        String text = get(currentLocale());
        if (text == null) {
            text = get(FALLBACK_LOCALE);
        }
        if (text == null) {
            for (String value : values()) {
                if (value != null) {
                    text = value;
                    break;
                }
            }
        }
        return text == null ? "" : text;
    }

    /** The current locale code, formatted like "zh_CN". */
    private static String currentLocale() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
