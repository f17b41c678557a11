/* Stand-in of the host platform (not part of the product): random ids of 16 letters and digits. */
package kd.bos.dataentity.utils;

/**
 * A random id of 16 characters; its text is {@link #toString()}.
 */
public final class Uuid16 {

    private final String text;

    private Uuid16(String text) {
        this.text = text;
    }

    public static Uuid16 create() {
        return new Uuid16(Uuid8.random(16));
    }

    @Override
    public String toString() {
        return text;
    }
}
