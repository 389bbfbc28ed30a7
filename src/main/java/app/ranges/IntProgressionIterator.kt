/*
 * Steps from first toward last by step, yielding each value up to and including the one equal to
 * last. Iteration ends once that final value is returned; if the bounds already point the wrong
 * way for the sign of step, hasNext starts false.
 */
package app.ranges

import java.util.NoSuchElementException

internal class IntProgressionIterator(first: Int, last: Int, val step: Int) : IntIterator() {
    private val finalElement = last
    private var hasNext: Boolean = if (step > 0) first <= last else first >= last
    private var next = if (hasNext) first else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        // Reaching the final element clears hasNext instead of advancing. For example, first 1,
        // last 5 and step 2 yield 1, 3, 5, and then the next call throws.
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value
    }
}
