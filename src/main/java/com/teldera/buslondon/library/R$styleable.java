/*
 * Declares an empty final class with no fields or methods.
 */
package com.teldera.buslondon.library;

public final class R$styleable {
}
