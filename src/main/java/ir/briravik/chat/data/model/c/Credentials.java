/*
 * Key and value string pair, visible only within its package.
 */
package ir.briravik.chat.data.model.c;

public final class Credentials {
    String key;
    String value;

    public Credentials(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
