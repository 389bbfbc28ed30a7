/*
 * Holds two values of the same type T, fixed at construction and read through getters.
 */
package com.dorromex.utility;

public class Pair<T> {

    private T mFirst;
    private T mSecond;

    public Pair(T first, T second) {
        mFirst = first;
        mSecond = second;
    }

    public T getFirst() {
        return mFirst;
    }

    public T getSecond() {
        return mSecond;
    }
}
