/*
 * Makes add(E) return false and leave the list unchanged when an equal element is already present.
 */
package com.o12s.musiccare.utils;

import java.util.ArrayList;

public class UniqueArrayList<E> extends ArrayList<E> {

    @Override
    public boolean add(E object) {
        if (!this.contains(object)) {
            return super.add(object);
        }
        return false;
    }
}
