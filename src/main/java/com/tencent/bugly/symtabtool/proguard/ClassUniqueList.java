/*
 * Keeps elements in insertion order with at most one element per exact runtime class. Adding an
 * element drops the earlier one of the same class and appends the new one, so a replacement moves
 * to the end. Null arguments and null elements are ignored.
 */
package com.tencent.bugly.symtabtool.proguard;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

final class ClassUniqueList<E>
{
    private final LinkedList<E> items = new LinkedList<E>();
    private final Map<Class<?>, E> latestByClass = new HashMap<Class<?>, E>();

    public ClassUniqueList()
    {
    }

    private void replaceSameClass(E e)
    {
        E previous = latestByClass.remove(e.getClass());
        if (null != previous) {
            items.remove(previous);
        }
        this.latestByClass.put(e.getClass(), e);
    }

    public ClassUniqueList<E> add(E element)
    {
        if (null == element) {
            return this;
        }
        replaceSameClass(element);
        this.items.addLast(element);
        return this;
    }

    public ClassUniqueList<E> addAll(E... elements)
    {
        if (null == elements) {
            return this;
        }
        for (E element : elements) {
            if (null == element) {
                continue;
            }
            replaceSameClass(element);
            this.items.addLast(element);
        }
        return this;
    }

    public LinkedList<E> toList()
    {
        // Returns a copy, so callers can change it without affecting this list.
        return new LinkedList<E>(this.items);
    }

}
