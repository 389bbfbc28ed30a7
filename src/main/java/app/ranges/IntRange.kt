/*
 * Closed integer range with step 1, empty whenever start exceeds endInclusive. Equality and
 * hashing treat every empty range as one value.
 */
package app.ranges

public class IntRange(override val start: Int, override val endInclusive: Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {

    public override fun isEmpty(): Boolean = start > endInclusive

    public override fun equals(other: Any?): Boolean {
        // Any two empty ranges are equal whatever their bounds, so 5..1 equals IntRange.EMPTY
        // (1..0).
        return other is IntRange && (isEmpty() && other.isEmpty() ||
                start == other.start && endInclusive == other.endInclusive)
    }

    public override fun hashCode(): Int {
        // Every empty range hashes to -1, which keeps hashCode consistent with equals. A non-empty
        // range such as 2..3 gives 31*2+3 = 65.
        return if (isEmpty()) -1 else (31 * start + endInclusive)
    }

    public override fun toString(): String = "$start..$endInclusive"

    companion object {
        /** An empty range of values of type Int. */
        public val EMPTY: IntRange = IntRange(1, 0)
    }
}
