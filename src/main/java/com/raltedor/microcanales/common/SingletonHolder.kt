package com.raltedor.microcanales.common

/**
 * Singleton holder function which copes with the paramized singleton classes, using double-null
 * check solution, forbidding any null results
 */
open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        // Fast path: a single volatile read with no lock once the instance exists.
        val i = instance
        if (i != null) {
            return i
        }
        synchronized(this) {
            if (instance == null) {
                val creatorCopy = creator!!
                instance = creatorCopy(arg)
                // The creator is dropped after first use, and later calls ignore their arg.
                creator = null
            }
            return instance!!
        }
    }
}
