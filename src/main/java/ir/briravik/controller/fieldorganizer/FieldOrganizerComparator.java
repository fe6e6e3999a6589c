/*
 * Orders field organizers for one scope: FILTER by filter ordering from highest to lowest, DISPLAY
 * and INPUT both by input ordering from lowest to highest.
 */
package ir.briravik.controller.fieldorganizer;

import ir.briravik.c.field.FieldScope;

import java.util.Comparator;

/**
 * Comparator for field organizers based on the order defined in field itself.
 */
final class FieldOrganizerComparator implements Comparator {

    private FieldScope sortType;

    FieldOrganizerComparator(final FieldScope sortType) {
        this.sortType = sortType;
    }

    @Override
    public final int compare(final Object lhs, final Object rhs) {

        final FieldOrganizer lOrg = (FieldOrganizer) lhs;
        final FieldOrganizer rOrg = (FieldOrganizer) rhs;
        int diff;

        switch (sortType) {
            case FILTER:
                // Right minus left sorts descending: orderings 5 and 2 give 2 - 5 = -3, so the 5
                // comes first.
                diff = rOrg.getField().getFilterOrdering() - lOrg.getField().getFilterOrdering();
                if (diff != 0) {
                    return diff;
                }
                return 0;

            case DISPLAY:
            case INPUT:
                diff = lOrg.getField().getInputOrdering() - rOrg.getField().getInputOrdering();
                if (diff != 0) {
                    return diff;
                }
                return 0;
        }

        // Any other scope treats organizers as equal.
        return 0;
    }

}
