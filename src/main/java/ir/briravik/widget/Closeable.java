/*
 * Single-method contract for objects that can be closed on request.
 */
package ir.briravik.widget;

public interface Closeable {
    void close();
}
