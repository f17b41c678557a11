/* Stand-in of the host platform (not part of the product): short random ids of 8 letters and digits. */
package kd.bos.dataentity.utils;

import java.security.SecureRandom;

/**
 * Short ids such as "rnry3Wse".
 */
public class Uuid8 {

    static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    static final SecureRandom RANDOM = new SecureRandom();

    /** A new random id of 8 characters (62 possible characters each). */
    public static String generateShortUuid() {
        return random(8);
    }

    static String random(int length) {
        StringBuilder id = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            id.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return id.toString();
    }
}
