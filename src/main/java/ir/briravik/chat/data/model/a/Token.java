/*
 * Holds one string value, visible only within its package.
 */
package ir.briravik.chat.data.model.a;

public final class Token {
    String value;

    public Token(String value) {
        this.value = value;
    }
}
