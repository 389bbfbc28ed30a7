/*
 * Holds only an empty final class, with no members declared.
 */
package com.teldera.buslondon.library;

public final class R$xml {
}
