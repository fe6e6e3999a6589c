/*
 * Single-method contract mapping one integer index to another integer index.
 */
package ir.briravik.widget;

public interface IndexMapper {
    int mapIndex(int index);
}
