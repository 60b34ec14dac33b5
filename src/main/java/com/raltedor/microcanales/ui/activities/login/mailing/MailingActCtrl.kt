/*
 * Records the user's mailing preference and then closes the screen. Creating the controller
 * immediately writes false for the current Parse user, and each button later writes true or false
 * through writeValue. Once a write emits, it listens to the Firestore document users/<objectId>
 * and reads its membership map. Depending on that map it may call PaymentsUtil.verifyReceipt, and
 * it finishes the view whenever a snapshot arrives.
 */
package com.raltedor.microcanales.ui.activities.login.mailing

import com.raltedor.microcanales.payments.PaymentsUtil
import com.raltedor.microcanales.rx.database.WriteUserMailingObs
import com.raltedor.microcanales.ui.activities.BaseActCtrl
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.parse.ParseUser
import java.util.Date
import java.util.HashMap

class MailingActCtrl(val view: MailingAct, val model: MailingActMdl) : BaseActCtrl(view, model) {

    init {
        val userId = ParseUser.getCurrentUser().objectId
        // False is written as soon as the screen opens, so leaving without pressing a button still
        // leaves a stored value.
        WriteUserMailingObs.create(userId, false).subscribe()
    }

    /**************** Listeners ****************/
    fun onKeepUpdatedClick() {
        writeValue(true)
    }

    fun onNotForNowClick() {
        writeValue(false)
    }


    /**************** Private Helpers ****************/
    private fun writeValue(mailingValue: Boolean) {
        disposables.add(
                WriteUserMailingObs.create(ParseUser.getCurrentUser().objectId,mailingValue).subscribe {
                    var query = FirebaseFirestore.getInstance()
                            .document("users/${ParseUser.getCurrentUser().objectId}")
                    // Passing the activity scopes the listener to it, so Firestore removes the
                    // listener when the activity stops.
                    query.addSnapshotListener(view, EventListener<DocumentSnapshot> { documentSnapshot, _ ->
                        var subscribed = false
                        val membership = documentSnapshot?.data?.get("membership")
                        if(membership is HashMap<*, *>){
                            val payment = membership["subscription"]
                            val status = membership["status"]
                            // For example, status "canceled" with a future endDate sets
                            // subscribed, a past endDate calls verifyReceipt, and any other status
                            // such as "expired" also calls verifyReceipt.
                            if(status == "active" || status == "canceled"){
                                if (payment is HashMap<*, *>) {
                                    val expDate = payment["endDate"] as Date
                                    if (Date().compareTo(expDate) < 0) {
                                        subscribed = true
                                    } else {
                                        PaymentsUtil.verifyReceipt()
                                    }
                                }
                            }
                            else{
                                PaymentsUtil.verifyReceipt()
                            }
                        }
                        // Runs on every snapshot, including when the document or its membership
                        // map is missing.
                        view.finish()
                    })
                }
        )


    }
}
