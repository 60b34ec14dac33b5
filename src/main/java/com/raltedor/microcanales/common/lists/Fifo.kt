/*
 * Wraps a caller-supplied mutable list as a queue: push appends at the tail, and pop takes from
 * the head.
 */
package com.raltedor.microcanales.common.lists

class Fifo<T>(list: MutableList<T>) {
    /**
     * Null means no limit; with max 2, a third push evicts the oldest item.
     */
    var max: Int? = null

    var items: MutableList<T> = list

    val isEmpty: Boolean
        get() = items.isEmpty()

    val size: Int
        get() = items.size

    override fun toString() = items.toString()

    fun push(element: T) {
        items.add(element)
        // drop the oldest elements while over the limit
        if (max != null) {
            while (this.size > max!!) {
                this.pop()
            }
        }
    }

    fun pop(): T? {
        if (this.isEmpty) return null
        return items.removeAt(0)
    }
}
