/*
 * Wraps a caller-supplied mutable list as a stack: push appends at the end, and pop removes that
 * last element or returns null when empty.
 */
package com.raltedor.microcanales.common.lists

class Lifo<T>(list: MutableList<T>) {
    val isEmpty: Boolean
        get() = items.isEmpty()

    val size: Int
        get() = items.size

    var items: MutableList<T> = list

    override fun toString(): String {
        return items.toString()
    }

    fun push(element: T) {
        items.add(element)
    }

    fun pop(): T? {
        if (isEmpty) return null
        return items.removeAt(items.size - 1)
    }
}
