/*
 * Declares a final class whose body is empty: no fields, no methods.
 */
package com.teldera.buslondon.library;

public final class R$plurals {
}
