/*
 * Gives each filter operator a numeric code; toString yields it as text, e.g. GTE gives "5", and
 * fromValue maps a code back, returning null for an unknown one such as 9.
 */
package ir.briravik.c.field;

public enum FilterOperator {
	EQUAL(0), RANGE(1), LT(2), LTE(3), GT(4), GTE(5), IN(6), BINARY_AND(7), IN_NEAR_PLACE(
			8);

	private int value;

	private FilterOperator(int v) {
		value = v;
	}

	@Override
	public final String toString() {
		return String.valueOf(value);
	}

	public static FilterOperator fromValue(int value) {
		for (FilterOperator n : FilterOperator.values()) {
			if (n.value == value) {
				return n;
			}
		}
		return null;
	}

}
