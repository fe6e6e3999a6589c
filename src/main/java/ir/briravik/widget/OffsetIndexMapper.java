/*
 * Subtype of IndexMapper that declares no methods of its own.
 */
package ir.briravik.widget;

public interface OffsetIndexMapper extends IndexMapper {
}
