/*
 * ArrayList with predicate helpers built on the platform's internal Predicate: filter copies
 * matches in order into a new GTList, find returns the first match, and contains tells whether any
 * element matches.
 */
package com.ralriro.ralriro.Base;

import com.android.internal.util.Predicate;

import java.util.ArrayList;

public class GTList<E> extends ArrayList<E>
{
    public GTList<E> filter(Predicate<E> predicate) {
        GTList<E> result= new GTList<E>();

        for (E item : this) {
            if (predicate.apply(item))
                result.add(item);
        }
        return result;
    }

    public E find(Predicate<E> predicate) {
        for (E item : this) {
            if (predicate.apply(item))
                return item;
        }
        // Null means no match, or that the first match was itself a null element.
        return null;
    }

    /**
     * Overloads ArrayList.contains(Object); a Predicate argument selects this more specific form,
     * so a stored predicate cannot be looked up as an element.
     */
    public boolean contains(Predicate<E> predicate)
    {
        for (E elem : this) {
            if (predicate.apply(elem))
                return true;
        }
        return false;
    }
}
