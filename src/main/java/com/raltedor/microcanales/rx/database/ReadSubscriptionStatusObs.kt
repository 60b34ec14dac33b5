/*
 * Attaches a Firestore snapshot listener to the signed-in user's document in "users" as the
 * subscribe step of an RxJava Observable. The listener is scoped to the Activity held in act.
 */
package com.raltedor.microcanales.rx.database

import android.app.Activity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class ReadSubscriptionStatusObs : ObservableOnSubscribe<String> {

    /**
     * Captured once, when the object is built, from the current FirebaseAuth user, so later
     * sign-in changes are not seen by this instance.
     */
    val userId: String? = FirebaseAuth.getInstance().currentUser?.uid
    /**
     * Must be assigned before subscribe(subscriber) runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var act: Activity

    companion object {
        fun create(act: Activity): Observable<String> {
            return Observable.create(ReadSubscriptionStatusObs().also { it.act = act })
        }
    }

    override fun subscribe(subscriber: ObservableEmitter<String>) {
        // act is assigned by create() or by the two-argument subscribe before this runs.
        FirebaseFirestore.getInstance()
                .document("users/$userId")
                .addSnapshotListener(act){ value: DocumentSnapshot?, error: FirebaseFirestoreException? ->

                }
    }

    /**
     * Assigns act and then delegates, for callers that build an instance without create().
     */
    fun subscribe(subscriber: ObservableEmitter<String>, act: Activity) {
        this.act = act
        subscribe(subscriber)
    }
}
