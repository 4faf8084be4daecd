// Stand-in for the platform's internal Predicate, which the SDK jar does not hold.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
