/*
 * Lets a for-each loop walk a list from last to first through one ListIterator positioned at the
 * end. That iterator is created once in the constructor and shared by every iterator() call, so a
 * wrapper can be traversed only once.
 */
package ir.briravik.util;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Iterates a list from its last element to its first.
 */
public final class ReverseIterable<T> implements Iterable<T> {
    ListIterator<T> listIterator;

    public ReverseIterable(List<T> list) {
        listIterator = list.listIterator(list.size());
    }

    @Override
    public final Iterator<T> iterator() {
        return new Iterator<T>() {
            @Override
            public final boolean hasNext() { return listIterator.hasPrevious(); }
            @Override
            public final T next() { return listIterator.previous(); }
            // Deletes from the list the element last returned by next.
            @Override
            public final void remove() { listIterator.remove(); }
        };
    }
}
