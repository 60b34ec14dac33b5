/*
 * One app-wide event bus for sign-in changes, built on a serialized PublishSubject.
 */
package com.raltedor.microcanales.rx.channels

import com.google.firebase.auth.FirebaseUser
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * App-wide channel of sign-in events. post() reaches every current subscriber of get(); nothing
 * is replayed to later ones.
 */
object AuthChannel {

    enum class Event { REGISTER, LOGIN, LOGOUT }

    data class AuthEvent(val user: FirebaseUser?, val event: Event)

    /**
     * toSerialized lets post be called from several threads without breaking the subject's rule of
     * delivering one event at a time.
     */
    private val subject = PublishSubject.create<AuthEvent>().toSerialized()

    /**
     * hide stops subscribers from casting the Observable back to the subject and posting to it.
     */
    fun get(): Observable<AuthEvent> = subject.hide()

    fun post(user: FirebaseUser?, event: Event) = subject.onNext(AuthEvent(user, event))
}
