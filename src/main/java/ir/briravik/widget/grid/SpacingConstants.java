/*
 * An empty package-private final class, with no fields or methods.
 */
package ir.briravik.widget.grid;

final class SpacingConstants {

}
