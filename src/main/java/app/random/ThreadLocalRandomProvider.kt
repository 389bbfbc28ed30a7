/*
 * Hands out the calling thread's ThreadLocalRandom from b, so each thread uses its own generator.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import z3.a_2

class ThreadLocalRandomProvider: a_2() {

    override fun b(): Random = ThreadLocalRandom.current()

}
