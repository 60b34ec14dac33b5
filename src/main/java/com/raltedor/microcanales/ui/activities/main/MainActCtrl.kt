/*
 * Builds the home screen: it fills model.itemList with channel rows made from the page object's
 * sections, shows them through a ChannelRvAdapter, and routes taps to the player, the browser, the
 * email entry screen or the settings and info screens. Construction sets up the RecyclerView, runs
 * the first update(), connects the Play Billing client to report and acknowledge existing
 * subscriptions, and fires two access checks that can redirect to ForbiddenAct. load() adds rows
 * synchronously in section order; the "Mi Lista" and "Seguir viendo" rows start as placeholders
 * that Parse callbacks later replace in place or remove. Each build pass and each of those
 * callbacks ends in onUpdated(), which picks the content or empty state, clears the loading flag
 * and may open a deep-linked video through currentProgram and launchPlayer().
 */
package com.raltedor.microcanales.ui.activities.main

import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltedor.microcanales.R
import com.raltedor.microcanales.adapters.rv.ChannelRvAdapter
import com.raltedor.microcanales.business.BrightcoveInfo
import com.raltedor.microcanales.business.Program
import com.raltedor.microcanales.business.Tag
import com.raltedor.microcanales.business.Video
import com.raltedor.microcanales.common.GenericSharedPrefMngr
import com.raltedor.microcanales.common.IntentHelper
import com.raltedor.microcanales.common.extensions.toJson
import com.raltedor.microcanales.general.AppCtrl
import com.raltedor.microcanales.general.SharedPrefMngr
import com.raltedor.microcanales.general.UrlLogic
import com.raltedor.microcanales.general.VolleySingleton
import com.raltedor.microcanales.rx.common.network.CustomResponseObs
import com.raltedor.microcanales.rx.database.WriteUserBannerOpenObs
import com.raltedor.microcanales.rx.database.WriteUserBannerViewObs
import com.raltedor.microcanales.ui.activities.BaseActCtrl
import com.raltedor.microcanales.ui.activities.forbidden.ForbiddenAct
import com.raltedor.microcanales.ui.activities.login.email.EnterEmailAct
import com.raltedor.microcanales.ui.activities.offline.OfflineAct
import com.raltedor.microcanales.ui.activities.search.SearchAct
import com.raltedor.microcanales.ui.activities.settings.SettingsAct
import com.raltedor.microcanales.ui.activities.subscription.PaymentUtilities
import com.raltedor.microcanales.ui.activities.videodetail.VideoDetailAct
import com.raltedor.microcanales.ui.activities.videodetail.VideoDetailActMdl
import com.raltedor.microcanales.ui.activities.webview.WebviewAct
import com.raltedor.microcanales.ui.activities.webview.WebviewActMdl
import com.raltedor.microcanales.ui.views.channel.big.ChannelViewMdl
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.DefaultRetryPolicy
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.parse.FunctionCallback
import com.parse.GetCallback
import com.parse.ParseCloud
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * view is the Activity, used as the Context for every call here and as the target of the state
 * callbacks (onLoading, onContent, onEmpty, onHeaderLoaded); model holds itemList, which the
 * adapter displays, plus the banner list and the set of banner keys already reported.
 */
class MainActCtrl(
    val view: MainAct,
    val model: MainActMdl
) : BaseActCtrl(view, model) {
    /**
     * Re-entry guard for load(): setLoading(true) sets it at the start of a pass and only
     * setLoading(false) inside onUpdated() clears it, so any load() attempted before onUpdated()
     * completes returns at once.
     */
    private var loading = false
    private var page = 0
    /**
     * Created once in init and kept so onScrolled() can read the item count and the first visible
     * position.
     */
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Built over the same list object as model.itemList, so the screen changes only after that
     * list is mutated and notifyDataSetChanged() is called, which onUpdated() does.
     */
    private var adapter: ChannelRvAdapter? = null
    /**
     * Read once at construction, so a later login or logout is not seen here, whereas load() asks
     * ParseUser.getCurrentUser() again on every pass; null means no session.
     */
    private val userId = ParseUser.getCurrentUser()?.objectId
    /**
     * One-shot hand-off to launchPlayer(), which opens it and resets it to null; click handlers,
     * deepLink() and onBannerClick() set it just before calling launchPlayer().
     */
    var currentProgram: Program? = null
    /**
     * Per-user Firestore collection; with a null userId the concatenated path contains the text
     * "null", but onUpdated() only queries it when userId is non-null.
     */
    private val collectionReference = FirebaseFirestore.getInstance()
        .collection("users/"+userId+"/programs")

    /**
     * Assigned inside init after update() has already run, so nothing reached from load() or
     * onUpdated() may use it.
     */
    private var billingClient: BillingClient


    /**
     * The layout manager and adapter must be attached before update(), because load() fills
     * model.itemList and onUpdated() calls adapter?.notifyDataSetChanged(); with a null adapter
     * those rows would never be drawn.
     */
    init {
        layoutManager = LinearLayoutManager(view, LinearLayoutManager.VERTICAL, false)
        // Each lookup uses a safe call, so a layout without rvChannels skips the setup instead of
        // throwing.
        view.findViewById<RecyclerView?>(R.id.rvChannels)?.layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.rvChannels)?.isNestedScrollingEnabled = false
        view.findViewById<RecyclerView>(R.id.rvChannels)?.isVerticalFadingEdgeEnabled = false
        view.findViewById<RecyclerView>(R.id.rvChannels)?.isHorizontalFadingEdgeEnabled = false
        adapter = ChannelRvAdapter(
            itemList = model.itemList
        )
        view.findViewById<RecyclerView?>(R.id.rvChannels)?.adapter = adapter
        // The first fill starts here, before billing and the access checks; those run in parallel
        // and do not wait for the rows.
        update()

        // The purchase-update listener only logs, so purchases are acted on only by the
        // queryPurchasesAsync scan below, which runs once per successful connection.
        billingClient = BillingClient.newBuilder(view)
            .enablePendingPurchases()
            .setListener { billingResult, purchases ->
                /**
                 * Implement a listener that receives purchase updates while the app is running. For example:
                 * When a user buys an item from a remote location rather than from the app.
                 */
                Timber.d("billing | setListener | onPurchasesUpdated | responseCode: $billingResult | purchases: "+(purchases?.toJson())+" | Not implemented")
            }
            .build()

        // The connection is asynchronous; the SKU lookup and the purchase scan both wait for
        // onBillingSetupFinished.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {

                // Any setup result other than OK skips both the SKU lookup and the purchase scan
                // without logging anything.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Timber.d("billing | onBillingSetupFinished | The billing client is ready. You can query purchases here.")
                    onBillingSetupFinished()
                    // Only subscription purchases are returned; every owned one for this app is
                    // sent to the backend through sendPayment() on each successful connection,
                    // acknowledged or not.
                    billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build() // SUBS || INAPP
                    ) { billingResult, purchaseList ->
                        if (purchaseList.isNotEmpty()) {
                            for (purchase in purchaseList) {
                                // Purchases whose packageName differs from this app's are ignored
                                // entirely.
                                if (view.packageName == purchase.packageName) {
                                    sendPayment(purchase)
                                    // acknowledgePurchase() checks this flag again along with the
                                    // purchase state, so this test only saves a call.
                                    if (!purchase.isAcknowledged) {
                                        acknowledgePurchase(purchase)
                                    }
                                }
                            }
                        }
                    }
                }

            }
            // Only logs; nothing here reconnects, so after a disconnect this controller makes no
            // further billing queries.
            override fun onBillingServiceDisconnected() {
                Timber.d("billing | onBillingServiceDisconnected | Try to restart the connection on the next request to.")
                Timber.d("billing | onBillingServiceDisconnected | Google Play by calling the startConnection() method.")
            }
        })

        // The two checks are independent requests; either one, or both, can open ForbiddenAct, and
        // neither blocks the content already loading.
        canAccess()
        canRegister()
    }

    /**
     * Posts with no body to the access endpoint on the site's domain and reacts to the JSON reply:
     * an explicit refusal opens ForbiddenAct, and a returned ip is saved for the rest of the app.
     */
    private fun canAccess() {
        // siteObject must hold "domain" as a non-null String, otherwise the cast throws before any
        // request is made.
        var url = "https://ws."+(AppCtrl.siteObject["domain"] as String)+"/allow-access"
        val request = JsonObjectRequest( Request.Method.POST, url, null,
            { response: JSONObject ->
                if (response.has("is-ok") && !response.getBoolean("is-ok")) {
                    ForbiddenAct.navigate(view)
                }
                // The ip is stored whether or not access was refused.
                if (response.has("ip")) {
                    var ip = response.getString("ip")
                    // Stored where every reader of the address looks (SharedPrefMngr.IP).
                    SharedPrefMngr.IP = ip
                    Timber.d("=====IP: "+ip)
                }
            },
            { error ->
                Timber.d("====canAccess ERROR "+  error )
            })

        // Volley's policy arguments are the initial timeout in ms, the retry count and the backoff
        // multiplier: 9000 ms and 0 retries, so a slow or failed call ends in one error callback,
        // which here only logs.
        request.retryPolicy = DefaultRetryPolicy(
            9000,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(view).addToRequestQueue(request)
    }


    /**
     * Same request pattern as canAccess() against the registry endpoint; it reads only "is-ok",
     * and its errors are dropped without a log.
     */
    private fun canRegister() {
        var url = "https://ws."+(AppCtrl.siteObject["domain"] as String)+"/allow-access-from-registry"
        val request = JsonObjectRequest(Request.Method.POST, url, null,
            { response: JSONObject ->
                if (response.has("is-ok")) {
                    // As in canAccess(), a missing "is-ok" key means no redirect.
                    if (!response.getBoolean("is-ok")) {
                        ForbiddenAct.navigate(view)
                    }
                }
            },
            { error ->
            })

        request.retryPolicy = DefaultRetryPolicy(
            9000,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(view).addToRequestQueue(request)
    }

    /**
     * Acknowledges only purchases in the purchased state that are not yet acknowledged; the result
     * code is read but not acted on, so if acknowledging fails, the purchase comes back
     * unacknowledged on the next connection's scan.
     */
    private fun acknowledgePurchase(purchase : Purchase) {
        /* Query the purchase state to do a quick authorization */
        if (purchase.purchaseState == 1) {//PURCHASED
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    billingResult.responseCode
                }
            }
        }
    }

    /**
     * Public entry that forwards a purchase to PaymentUtilities.sendPayment(); a null purchase
     * does nothing, and the outcome is only printed to standard output.
     */
    fun sendPayment(purchase: Purchase?) {
        if(purchase == null) {
            return
        }

        Timber.d("=====Compra realizada: {"+purchase+".originalJson}")

        // Exactly one of response and exception is used: a null exception prints the response,
        // otherwise the exception is printed.
        PaymentUtilities.sendPayment(purchase){ response, exception ->
            if (null == exception) {
                println("---> " + response)
            } else {
                println("---> " + exception)
            }
        }
    }

    /**
     * Runs only after an OK setup result, ahead of the purchase scan started in the same callback.
     */
    private fun onBillingSetupFinished() {
        getSkuDetails()
    }

    /**
     * Asks the billing client for details of two fixed subscription product ids; the reply is
     * logged and not stored, so nothing else in this class depends on it.
     */
    private fun getSkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add("subscripcion_anual")
        skuList.add("mensual")
        Timber.d("billing | Looking for: "+(skuList.toJson()) )
        billingClient.querySkuDetailsAsync(
            SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.ProductType.SUBS)
                .build()
        ) { responseCode, skuDetailsList ->
            Timber.d("billing | querySkuDetailsAsync | Process the result.")
            Timber.d("billing | querySkuDetailsAsync | responseCode: $responseCode")
            Timber.d("billing | querySkuDetailsAsync | skuDetailsList: "+(skuDetailsList?.toJson()))
        }
    }

    /**
     * The full-screen loading state appears only when a load starts on an empty list; update()
     * clears the list first, so every refresh shows onLoading(), while stopping changes only the
     * refresh indicator and leaves the state to onUpdated().
     */
    private fun setLoading(isLoading: Boolean) {
        loading = isLoading
        view.setRefreshing(isLoading)
        if (isLoading && model.itemList.isEmpty()) {
            view.onLoading()
        }
    }

    /**
     * A refresh is a full rebuild through update(), not an incremental reload.
     */
    fun onRefresh() {
        update()
    }

    /**
     * recyclerView must not be null, because the !! throws; no load is started from here, and the
     * only write in the branch below is to loading.
     */
    fun onScrolled(recyclerView: RecyclerView?) {
        val visibleItemCount = recyclerView!!.childCount
        val totalItemCount = layoutManager!!.itemCount
        val firstVisibleItemPosition = layoutManager!!.findFirstVisibleItemPosition()

        if (!loading && totalItemCount - visibleItemCount > firstVisibleItemPosition) {
            if(firstVisibleItemPosition != -1) {
                if(firstVisibleItemPosition == 0) {
                    loading = false
                }
            }
        }
    }

    /**
     * Resets the page counter and empties the list before loading; the clear happens even when
     * load() then returns early because a pass is still marked as loading.
     */
    private fun update() {
        page = 0
        model.itemList.clear()
        load()
    }

    /**
     * Rebuilds the rows from AppCtrl.pageObject: each visible section becomes a Tag of Programs,
     * either built now from the section data or filled later by a Parse query or a cloud function,
     * then the header is passed to the view and onUpdated() is called.
     */
    private fun load() {
        // Guard against overlapping passes; see the loading field.
        if (loading) {
            return
        }


        setLoading(true)
        // The page object must contain a "sections" list, since the !! throws otherwise; each
        // entry is a map read by key below.
        val sections = AppCtrl.pageObject.getList<HashMap<String, Any>>("sections")!!
        sections.forEachIndexed { index, item ->
            Timber.d("===Item in index " + index + " : "+item)
            // A fresh tag and program list per section, so each asynchronous callback captures
            // only its own section's list.
            var tag = Tag()
            var tagPrograms = arrayListOf<Program>()

            // Each check passes on its own when it does not apply to the current session
            var isNotFilteredSessionTagNotLoggedIn = ParseUser.getCurrentUser() != null
            var isNotFilteredSessionTagLoggedIn = ParseUser.getCurrentUser() == null

            // Logged out, the section is kept only if visibleToNotLoggedInUsers exists and is not
            // false: {visibleToNotLoggedInUsers: true} sets the flag, and so does a null value
            // because null != false, while a missing key leaves it false and the section is
            // dropped.
            if (ParseUser.getCurrentUser() == null) {
                if (item.containsKey("visibleToNotLoggedInUsers")) {
                    if (item["visibleToNotLoggedInUsers"] != false) {
                        isNotFilteredSessionTagNotLoggedIn = true
                    }
                }
            }
            // Logged in, the same rule applies to visibleToLoggedInUsers; a missing key hides the
            // section from signed-in users.
            if (ParseUser.getCurrentUser() != null) {
                if (item.containsKey("visibleToLoggedInUsers")) {
                    if (item["visibleToLoggedInUsers"] != false) {
                        isNotFilteredSessionTagLoggedIn = true
                    }
                }
            }

            // Both flags must be true; the flag for the other session type starts as true, so only
            // the check matching the current session can reject the section.
            if (isNotFilteredSessionTagNotLoggedIn && isNotFilteredSessionTagLoggedIn) {
                // Active content sections are built here; anything else, including inactive
                // content, goes to the else branch, which builds only active block sections.
                if (item["sectionType"] == "content" && item["active"] == true) {
                    // A customlist section reaches this branch only when logged in; logged out, it
                    // falls through to the "contents" branch and is shown like an ordinary section
                    // if it has contents.
                    if (item["type"] == "customlist" && ParseUser.getCurrentUser() != null) {
                        tag = Tag(
                            slug = "Mi Lista",
                        )

                        // Looks up the user's Favorites row for this site; include("contents")
                        // asks for the listed content objects to come back populated rather than
                        // as bare pointers.
                        val query = ParseQuery.getQuery<ParseObject>("Favorites")
                        query.whereEqualTo("site", AppCtrl.siteObject)
                        query.whereEqualTo("user", ParseUser.getCurrentUser())
                        query.include("contents")
                        // The callback runs after this loop and the first onUpdated() have
                        // finished, and it finds this section's row by the slug "Mi Lista" in
                        // model.itemList, so the placeholder added at the end of this iteration is
                        // what it replaces.
                        query.getFirstInBackground(
                            GetCallback { favoritesObject, e ->
                                if (e != null) {
                                    Timber.d("theFavoritesObject AppCtrl error: $e")

                                    val favorites = ParseObject("Favorites").apply {
                                        // Definimos atributos
                                        put("site", AppCtrl.siteObject)
                                        put("user", ParseUser.getCurrentUser())
                                        put("contents", arrayListOf<ParseObject>())
                                    }
                                    // The shared favorites state is reset at once, so other
                                    // screens see an empty list even before the save completes.
                                    AppCtrl.favoritesObject = favorites
                                    AppCtrl.favoritesArray = arrayListOf()
                                    // The placeholder is removed and the screen refreshed before
                                    // saving; a failed save is only logged and the row is not
                                    // shown.
                                    model.itemList.removeAll { it.item.slug == "Mi Lista" }
                                    onUpdated()
                                    // Persistimos
                                    favorites.saveInBackground { e ->
                                        if (e != null) {
                                            Timber.d("theFavoritesObject AppCtrl error: $e")
                                        }
                                    }

                                } else {
                                    Timber.d("theFavoritesObject AppCtrl ok: $favoritesObject")
                                    // Stored even when it has no contents, so other code works on
                                    // the fetched object.
                                    AppCtrl.favoritesObject = favoritesObject
                                    // Without a "contents" key nothing else happens, and the
                                    // placeholder row stays as it is.
                                    if (favoritesObject.containsKey("contents")) {
                                        val sectionContents =
                                            favoritesObject.get("contents") as ArrayList<ParseObject>
                                        AppCtrl.favoritesArray = sectionContents
                                        Timber.d("====theFavoritesObject AppCtrl ok sectionContents: $sectionContents")
                                        if (sectionContents.size > 0) {
                                            sectionContents.forEach { sectionContent ->
                                                Timber.d("===theFavoritesObject sectionContent "+(sectionContent.toJson()))
                                                // Favorites use the portrait image image_v_414 with
                                                // vertical orientation; the rating chain maps "+16"
                                                // to "rating_16" and any unlisted value, null
                                                // included, to "rating_tp"; the linked video object
                                                // is loaded with fetchIfNeeded(), which is a
                                                // synchronous Parse call run inside this callback.
                                                val program = Program(
                                                    slug = sectionContent.getString("slug") ?: "",
                                                    image = if (sectionContent.has("image_v_414")) sectionContent.getParseFile("image_v_414").url else "",
                                                    contentOrientation = "vertical",
                                                    duration = sectionContent.getString("duration") ?: "",
                                                    isNew = sectionContent.getBoolean("isNew"),
                                                    rating_eu =
                                                        if (sectionContent.getString("rating") == "+7") "rating_7" else
                                                            if (sectionContent.getString("rating") == "+12") "rating_12" else
                                                                if (sectionContent.getString("rating") == "+16") "rating_16" else
                                                                    if (sectionContent.getString("rating") == "+18") "rating_18" else
                                                                        if (sectionContent.getString("rating") == "x") "rating_x" else
                                                                            "rating_tp",
                                                    description = sectionContent.getString("description") ?: "",
                                                    starring = sectionContent.getString("cast") ?: "",
                                                    genre = sectionContent.getString("genre") ?: "",
                                                    direction = sectionContent.getString("distributor") ?: "",
                                                    title = sectionContent.getString("title") ?: "",
                                                    title_original = sectionContent.getString("titleOriginal")
                                                        ?: "",
                                                    programType = "video",
                                                    video = if (!sectionContent.has("video")) null else (sectionContent.getParseObject(
                                                            "video"
                                                        )!!.fetchIfNeeded() as ParseObject).let {
                                                        // Gson turns a missing or null field into the text
                                                        // "null", which the check below maps to a null
                                                        // brightCoveInfo; any other value is serialized to
                                                        // JSON and parsed back as BrightcoveInfo.
                                                        var brightcoveInfo = Gson().toJson(it.get("brightcoveInfo"))
                                                        Video(
                                                            objectId = it.objectId,
                                                            id = it.getString(
                                                                "contentId"
                                                            ) ?: "",
                                                            dash = it.getJSONObject("source")
                                                                ?.getString("dash") ?: "",
                                                            access = it.getString(
                                                                "access"
                                                            ),
                                                            brightCoveInfo = if("null" == brightcoveInfo) null else Gson().fromJson(brightcoveInfo,BrightcoveInfo::class.java)

                                                        )
                                                    },
                                                    type = sectionContent.getString("type")
                                                        ?: "single",
                                                    objectId = sectionContent.objectId
                                                )
                                                tagPrograms.add(program)
                                                Timber.d("===theFavoritesObject sectionContent "+(sectionContent.toJson()))
                                                Timber.d("===theFavoritesObject tagPrograms "+(tagPrograms.size))
                                            }
                                        }
                                        Timber.d("====theFavoritesObject AppCtrl ok tagPrograms: "+tagPrograms)
                                        Timber.d("====theFavoritesObject AppCtrl ok tagPrograms: "+tagPrograms.size)
                                        // Only the first row with the "Mi Lista" slug is updated,
                                        // because each branch returns from the callback.
                                        model.itemList.forEachIndexed { rowIndex, row ->
                                            Timber.d("====theFavoritesObject AppCtrl ok FLAG 0")
                                            if (row.item.slug == "Mi Lista") {
                                                Timber.d("====theFavoritesObject AppCtrl ok FLAG 1")
                                                if (tagPrograms.size == 0) {
                                                    Timber.d("====theFavoritesObject AppCtrl ok FLAG 2")
                                                    // Returning right after removeAt stops
                                                    // forEachIndexed from going on over a list it has
                                                    // just changed.
                                                    model.itemList.removeAt(rowIndex)
                                                    onUpdated()
                                                    return@GetCallback
                                                }
                                                Timber.d("====theFavoritesObject AppCtrl ok FLAG 3")
                                                // row.item is the Tag object added during load(), so
                                                // its programs are replaced in place before a new
                                                // ChannelViewMdl wraps it.
                                                row.item.programs = tagPrograms
                                                // In the click handler, it is the tapped program's
                                                // index; a banner opens its finalUrl, other programs
                                                // except videoblocks go to the player, and the row
                                                // type is 2 when the first program is a videoblock,
                                                // otherwise 0.
                                                val bigItem = ChannelViewMdl(
                                                    item = row.item,
                                                    width = model.width,
                                                    onClick = {
                                                        if (tagPrograms[it].programType == "banner") {
                                                            // A banner with an empty or null finalUrl ignores
                                                            // the tap.
                                                            if (tagPrograms[it].finalUrl != "" && tagPrograms[it].finalUrl != null) {
                                                                Timber.d("====finalUrl: " + tagPrograms[it].finalUrl)
                                                                // One fixed finalUrl value opens EnterEmailAct; any
                                                                // other value goes to the system ACTION_VIEW
                                                                // handler.
                                                                if (tagPrograms[it].finalUrl == "videohub.example") {
                                                                    EnterEmailAct.navigate(view)
                                                                } else {
                                                                    view.startActivity(
                                                                            Intent(Intent.ACTION_VIEW).also { intent ->
                                                                                intent.data = Uri.parse(
                                                                                    tagPrograms[it].finalUrl
                                                                                )
                                                                            }
                                                                    )
                                                                }
                                                            }
                                                        } else if (tagPrograms[it].programType != "videoblock") {
                                                            // The size check guards only this assignment;
                                                            // launchPlayer() does nothing if it yields null.
                                                            currentProgram =
                                                                if (tagPrograms.size > it) tagPrograms[it] else null
                                                            launchPlayer()
                                                        }
                                                    },
                                                    type = if (tagPrograms[0].programType == "videoblock") 2 else 0
                                                )
                                                Timber.d("====theFavoritesObject AppCtrl ok FLAG 4: "+bigItem)
                                                // Removing and reinserting at the same index swaps
                                                // the placeholder for the full row without changing
                                                // section order.
                                                model.itemList.removeAt(rowIndex)
                                                model.itemList.add(rowIndex,bigItem)
                                                onUpdated()
                                                return@GetCallback
                                            }
                                        }
                                    }
                                }
                            }
                        )
                    }
                    else if (item["type"] == "continue") {
                        // Unlike customlist, this branch has no login check; the cloud function
                        // decides what to return.
                        tag = Tag(
                            slug = "Seguir viendo",
                        )
                        val params = HashMap<String, Any>();
                        // The site goes in Parse's JSON pointer form (__type, className,
                        // objectId), and its id is also sent alone as siteId.
                        val site = hashMapOf(
                            "__type" to "Pointer",
                            "className" to "Site",
                            "objectId" to AppCtrl.siteObject.objectId
                        )
                        params["site"] = site;
                        params["siteId"] = AppCtrl.siteObject.objectId;
                        // On error the result is only logged and the placeholder row stays in the
                        // list.
                        ParseCloud.callFunctionInBackground("continueWatching", params, FunctionCallback<ArrayList<ParseObject>> { watchings, e ->
                            if(e != null) {
                                Timber.d("continueWatching AppCtrl error: $e")
                            } else {
                                Timber.d("continueWatching AppCtrl ok: $watchings")
                                if(watchings.size > 0) {
                                    watchings.forEach { watching ->
                                        Timber.d("===continueWatching "+(watching.toJson()))
                                        // Continue-watching entries use the landscape image
                                        // image_h_414 with horizontal orientation; a missing slug
                                        // makes the !! throw inside this callback.
                                        val program = Program(
                                            slug = watching.getString("slug")!!,
                                            image = if (watching.has("image_h_414")) watching.getParseFile("image_h_414").url else "",
                                            contentOrientation = "horizontal",
                                            duration = watching.getString("duration") ?: "",
                                            isNew = watching.getBoolean("isNew"),
                                            rating_eu = if(watching.getString("rating") == "+7") "rating_7" else if(watching.getString("rating") == "+12") "rating_12" else if(watching.getString("rating") == "+16") "rating_16" else if(watching.getString("rating") == "+18") "rating_18" else if(watching.getString("rating") == "x") "rating_x" else "rating_tp",
                                            description = watching.getString("description") ?: "",
                                            starring = watching.getString("cast") ?: "",
                                            genre = watching.getString("genre") ?: "",
                                            direction = watching.getString("distributor") ?: "",
                                            title = watching.getString("title") ?: "",
                                            title_original = watching.getString("titleOriginal") ?: "",
                                            programType = "video",
                                            video = if(watching.has("video")) (watching.getParseObject("video")!!.fetchIfNeeded() as ParseObject).let {
                                                var brightcoveInfo = Gson().toJson(it.get("brightcoveInfo"))
                                                Video(
                                                    objectId = it.objectId,
                                                    id = it.getString("contentId") ?: "",
                                                    dash = it.getJSONObject("source")?.getString("dash") ?: "",
                                                    access = it.getString("access"),
                                                    brightCoveInfo = if("null" == brightcoveInfo) null else Gson().fromJson(brightcoveInfo,BrightcoveInfo::class.java)
                                                )
                                            } else null,
                                            type = watching.getString("type") ?: "single",
                                            objectId = watching.objectId
                                        );
                                        tagPrograms.add(program)
                                    }
                                    // Same in-place replacement as the favorites row, keyed on the
                                    // "Seguir viendo" slug.
                                    model.itemList.forEachIndexed { rowIndex, row ->
                                        if(row.item.slug == "Seguir viendo") {
                                            if(tagPrograms.size == 0) {
                                                model.itemList.removeAt(rowIndex)
                                                onUpdated()
                                                return@FunctionCallback
                                            }
                                            row.item.programs = tagPrograms
                                            val bigItem = ChannelViewMdl(
                                                item = row.item,
                                                width = model.width,
                                                onClick = {
                                                    if (tagPrograms[it].programType == "banner") {
                                                        if (tagPrograms[it].finalUrl != "" && tagPrograms[it].finalUrl != null) {
                                                            Timber.d("====finalUrl: "+tagPrograms[it].finalUrl)
                                                            if (tagPrograms[it].finalUrl == "videohub.example/registro") {
                                                                EnterEmailAct.navigate(view)
                                                            } else {
                                                                view.startActivity(
                                                                    Intent(Intent.ACTION_VIEW).also { intent ->
                                                                        intent.data = Uri.parse(tagPrograms[it].finalUrl)
                                                                    }
                                                                )
                                                            }
                                                        }
                                                    } else if (tagPrograms[it].programType != "videoblock") {
                                                        currentProgram = if (tagPrograms.size > it) tagPrograms[it] else null
                                                        launchPlayer()
                                                    } },
                                                type = if(tagPrograms[0].programType == "videoblock") 2 else 0
                                            )
                                            model.itemList.removeAt(rowIndex)
                                            model.itemList.add(rowIndex,bigItem)
                                            onUpdated()
                                            return@FunctionCallback
                                        }
                                    }
                                } else {
                                    // An empty result removes every placeholder with this slug and
                                    // refreshes the screen.
                                    model.itemList.removeAll { it.item.slug == "Seguir viendo" }
                                    onUpdated()
                                }
                            }
                        })
                    } else if (item.containsKey("contents")) {
                        // Unchecked cast of the section's own content objects.
                        val sectionContents = item["contents"] as ArrayList<ParseObject>
                        if (sectionContents.isNotEmpty()) {
                            // The image follows the section's imageType: "portrait" uses
                            // image_v_414 and "landscape" uses image_h_414; for example a
                            // landscape section whose item lacks image_h_414 gets an empty image
                            // and "vertical" orientation.
                            sectionContents.forEach { sectionContent ->
                                val program = Program(
                                    slug = sectionContent.getString("slug")!!,
                                    image = if (item["imageType"] == "portrait" && sectionContent.has("image_v_414")) sectionContent.getParseFile("image_v_414").url else if (item["imageType"] == "landscape" && sectionContent.has("image_h_414")) sectionContent.getParseFile("image_h_414").url else "",
                                    contentOrientation = if (item["imageType"] == "landscape" && sectionContent.has("image_h_414")) "horizontal" else "vertical",
                                    duration = sectionContent.getString("duration") ?: "",
                                    isNew = sectionContent.getBoolean("isNew"),
                                    rating_eu = if(sectionContent.getString("rating") == "+7") "rating_7" else if(sectionContent.getString("rating") == "+12") "rating_12" else if(sectionContent.getString("rating") == "+16") "rating_16" else if(sectionContent.getString("rating") == "+18") "rating_18" else if(sectionContent.getString("rating") == "x") "rating_x" else "rating_tp",
                                    description = sectionContent.getString("description") ?: "",
                                    starring = sectionContent.getString("cast") ?: "",
                                    genre = sectionContent.getString("genre") ?: "",
                                    direction = sectionContent.getString("distributor") ?: "",
                                    title = sectionContent.getString("title") ?: "",
                                    title_original = sectionContent.getString("titleOriginal") ?: "",
                                    programType = "video",
                                    video = if(!sectionContent.has("video")) null else (sectionContent.getParseObject("video")!!.fetchIfNeeded() as ParseObject).let {
                                        var brightcoveInfo = Gson().toJson(it.get("brightcoveInfo"))
                                        Video(
                                            objectId = it.objectId,
                                            id = it.getString("contentId") ?: "",
                                            dash = it.getJSONObject("source")?.getString("dash") ?: "",
                                            access = it.getString("access"),
                                            brightCoveInfo = if("null" == brightcoveInfo) null else Gson().fromJson(brightcoveInfo,BrightcoveInfo::class.java)
                                        )
                                    },
                                    type = sectionContent.getString("type") ?: "single",
                                    objectId = sectionContent.objectId
                                )
                                tagPrograms.add(program)
                            }
                            // A section with no contents leaves tag as the default Tag(), built
                            // without programs.
                            tag = Tag(
                                slug = item["name"] as String? ?: "",
                                programs = tagPrograms
                            )
                            // When a background map is present, the tag is rebuilt with its five
                            // string fields; each must exist and be non-null, or its as String
                            // cast throws.
                            if (item["background"] != null) {
                                val background = item["background"] as HashMap<String, String?>

                                tag = Tag(
                                    slug = item["name"] as String? ?: "",
                                    icon = background["icon"] as String,
                                    backgroundImagePhone = background["background_image_small"] as String,
                                    backgroundImageTablet = background["background_image_big"] as String,
                                    topColor = background["color_top"] as String,
                                    bottomColor = background["color_bottom"] as String,
                                    programs = tagPrograms
                                )
                            }
                        }
                    }
                } else {
                    if (item["sectionType"] == "block" && item["active"] == true) {
                        // Unchecked cast; an active block section must carry a blockContainers
                        // list.
                        val sectionBlocks = item["blockContainers"] as ArrayList<HashMap<String, Any>>

                        sectionBlocks.forEachIndexed { index, sectionBlock ->
                            Timber.d("===sectionBlock "+ index +" = "+(sectionBlock))

                            // Only containers of type "video" become programs; other types add
                            // nothing.
                            if(sectionBlock["type"] == "video") {
                                val blockVideo = sectionBlock["video"] as ParseObject

                                // Synchronous Parse fetch on the thread running load().
                                val fetchedBlockVideo = blockVideo.fetchIfNeeded() as ParseObject

                                Timber.d("===blockVideo "+(fetchedBlockVideo.toJson()))

                                // The block must have a "poster" file, since its URL is read
                                // without a null check; these Videos are built without
                                // brightCoveInfo.
                                val program = Program(
                                    image = fetchedBlockVideo.getParseFile("poster").url,
                                    programType = "videoblock",
                                    video = if(!fetchedBlockVideo.has("video")) null else (fetchedBlockVideo.getParseObject("video")!!.fetchIfNeeded() as ParseObject).let {
                                        Video(
                                            objectId = it.objectId,
                                            id = it.getString("contentId") ?: "",
                                            dash = it.getJSONObject("source")?.getString("dash") ?: "",
                                            access = it.getString("access")
                                        )
                                    }
                                )
                                tagPrograms.add(program)

                            }
                        }
                        // A missing name gives an empty slug.
                        tag = Tag(
                            slug = if(item["name"] == null) "" else item["name"] as String,
                            programs = tagPrograms
                        )
                    }
                }

                // Any tag with programs becomes a full row appended in section order, with the
                // same click routing as the favorites row.
                if (tag.programs.isNotEmpty()) {
                    val bigItem = ChannelViewMdl(
                        item = tag,
                        width = model.width,
                        onClick = {
                            if (tag.programs[it].programType == "banner") {
                                // As elsewhere, an empty or null finalUrl ignores the tap.
                                if (tag.programs[it].finalUrl != "" && tag.programs[it].finalUrl != null) {
                                    Timber.d("====finalUrl: " + tag.programs[it].finalUrl)
                                    // This fixed finalUrl opens EnterEmailAct; other values go to
                                    // ACTION_VIEW.
                                    if (tag.programs[it].finalUrl == "videohub.example/registro") {
                                        EnterEmailAct.navigate(view)
                                    } else {
                                        view.startActivity(
                                            Intent(Intent.ACTION_VIEW).also { intent ->
                                                intent.data =
                                                    Uri.parse(tag.programs[it].finalUrl)
                                            }
                                        )
                                    }
                                }
                            } else if (tag.programs[it].programType != "videoblock") {
                                currentProgram = if (tag.programs.size > it) tag.programs[it] else null
                                launchPlayer()
                            }
                        },
                        type = if (tag.programs[0].programType == "videoblock") 2 else 0
                    )
                    // Appended now; only the two asynchronous rows are later replaced in place.
                    model.itemList.add(bigItem)
                } else if(tag.slug == "Seguir viendo" || tag.slug == "Mi Lista"){
                    val smallItem = ChannelViewMdl(
                        item = tag,
                        width = model.width
                    )
                    model.itemList.add(smallItem)
                }
            }
        }
        // The header is read from the page object on every pass, after the rows are queued.
        if (AppCtrl.pageObject.has("header")) {
            var header = (AppCtrl.pageObject.getParseObject("header")!!)
            val logoFile = header.getParseFile("logo")
            val imgFile = header.getParseFile("backgroundImage")
            val videoFile = header.getParseFile("backgroundVideo")
            val title = header.getString("title")
            val description = header.getString("description")
            val actionText = header.getString("actionText")
            val actionUrl = header.getString("actionUrl")

            // getParseFile and getString return null for missing fields, so the view receives null
            // for any header part that is not set.
            view.onHeaderLoaded(videoFile,imgFile,logoFile,title,description, actionText, actionUrl)
        }

        // Ends the synchronous pass; each asynchronous section callback calls onUpdated() again
        // when it finishes.
        onUpdated()
    }

    /**
     * Called once per load() and again by each section callback, so the state choice,
     * setLoading(false) and deepLink() can all run several times for one refresh.
     */
    fun onUpdated() {
        if (userId == null) {
            Timber.d("=====NO LOGGED")
        } else {
            // Only a success listener is attached, so setLoading(false) for a signed-in user runs
            // only once this query succeeds; until then loading stays true and load() returns
            // early.
            collectionReference.get().addOnSuccessListener {
                Timber.d("it.data: $it")
                val tag = Tag(
                    slug = view.getString(R.string.My_list),
                )
                // Both branches update the screen the same way; the query result only decides
                // whether deepLink() runs, and an empty programs collection skips it.
                if(it.isEmpty) {
                    Timber.d("=======isEmpty")
                    // if itemList es mayor a 0
                    if(model.itemList.size > 0) {
                        view.onContent()
                    } else {
                        view.onEmpty()
                    }
                    setLoading(false)
                    adapter?.notifyDataSetChanged()
                } else {
                    Timber.d("=======isOK")
                    // if itemList es mayor a 0
                    if (model.itemList.size > 0) {
                        view.onContent()
                    } else {
                        view.onEmpty()
                    }
                    setLoading(false)
                    adapter?.notifyDataSetChanged()
                    deepLink()
                }
            }
            // Stops here so the signed-out path below does not run as well.
            return
        }

        // if itemList es mayor a 0
        if (model.itemList.size > 0) {
            view.onContent()
        } else {
            view.onEmpty()
        }
        setLoading(false)
        adapter?.notifyDataSetChanged()
        deepLink()
    }

    /**
     * Opens the program whose slug matches the pending "videoSlug" preference, once rows exist.
     */
    private fun deepLink(){
        Timber.d("=============deepLink")

        if(model.itemList.size > 0){
            // The slug is read from preferences each time, so a slug that matches nothing stays
            // pending for a later onUpdated(), for example after a callback fills a placeholder
            // row.
            var toSearch = GenericSharedPrefMngr.getStringValue(view,"videoSlug")
            Timber.d("=============toSearch: $toSearch")

            if(toSearch != null) {
                search@for (i in 0 until model.itemList.size) {
                    for (x in 0 until model.itemList[i].item.programs.size) {
                        Timber.d("=============searching videoSlug: "+model.itemList[i].item.programs[x]+".slug")
                        if(model.itemList[i].item.programs[x].slug == toSearch) {
                            // Cleared before launching, so the repeated onUpdated() calls of one
                            // refresh cannot open the same video twice.
                            GenericSharedPrefMngr.setStringValue(view,"videoSlug",null)
                            currentProgram = model.itemList[i].item.programs[x]
                            launchPlayer()
                            // The labeled break leaves both loops, so the first match in row order
                            // wins.
                            break@search
                        }
                    }
                }


            }

        }

    }

    /**
     * Opens VideoDetailAct for currentProgram and then clears it; with no current program it does
     * nothing.
     */
    fun launchPlayer() {
        currentProgram?.let {
            VideoDetailAct.navigate(view, model = VideoDetailActMdl(item = it))
            currentProgram = null
        }
    }

    /**
     * Each click handler below logs a named analytics event before acting.
     */
    fun onHamburgerClick() {
        FirebaseAnalytics.getInstance(view).logEvent("openMenu", null)
        SettingsAct.navigate(view)

    }

    fun onContactClick() {
        FirebaseAnalytics.getInstance(view).logEvent("mailContact", null)
        val ctx = view
        // Sends an email through IntentHelper with a fixed address and the Contact string.
        ctx.let { IntentHelper.sendEmail(it,"info@videohub.example", ctx.getString(R.string.Contact)) }
    }

    fun onHelpClick() {
        FirebaseAnalytics.getInstance(view).logEvent("goToHelp", null)
        WebviewAct.navigate(view, WebviewActMdl("https://mediahouse.example/portal/ayuda/"))
    }

    fun onTermConditionsClick() {
        FirebaseAnalytics.getInstance(view).logEvent("goToTerms", null)
        WebviewAct.navigate(view, WebviewActMdl("https://mediahouse.example/portal/terminos-y-condiciones"))
    }

    fun onPrivacyPolicyClick() {
        FirebaseAnalytics.getInstance(view).logEvent("goToPolicy", null)
        WebviewAct.navigate(view, WebviewActMdl("https://mediahouse.example/portal/politica-de-privacidad/"))
    }

    fun onFacebookClick() {
        FirebaseAnalytics.getInstance(view).logEvent("facebookContact", null)
        val ctx = view
        // Opens a fixed profile URL in the browser through IntentHelper.
        ctx.let { IntentHelper.openUrlOnBrowser(it, "https://www.facebook.com/videohub") }
     }

    fun onYoutubeClick() {
        // Only the analytics event is logged; no screen or URL is opened.
        FirebaseAnalytics.getInstance(view).logEvent("Youtube", null)
     }

    fun onInstagramClick() {
        FirebaseAnalytics.getInstance(view).logEvent("instagramContact", null)
        val ctx = view
        ctx.let { IntentHelper.openUrlOnBrowser(it, "https://www.instagram.com/videohub/") }
    }

    fun onTwitterClick() {
        FirebaseAnalytics.getInstance(view).logEvent("twitterContact", null)
        val ctx = view
        ctx.let { IntentHelper.openUrlOnBrowser(it, "https://twitter.com/channelnews") }
    }

    @Throws(JSONException::class)
    fun onBannerShown(position: Int) {
        // position must be a valid index in model.banners; the view record is written on every
        // call, keyed by the Firebase Auth uid or "", while the stats post below uses the Parse
        // userId.
        disposables.add( WriteUserBannerViewObs.create((FirebaseAuth.getInstance().currentUser?.uid?: ""), model.banners[position].key).subscribe(
            { }, { error ->  } ) )

        // model.bannersSent limits the view-stats post to once per banner key for as long as the
        // model lives.
        if (!model.bannersSent.contains(model.banners[position].key)) {
            model.bannersSent.add(model.banners[position].key)
            // Both subscriptions ignore results and errors; they go into disposables from
            // BaseActCtrl.
            disposables.add(
                CustomResponseObs.create( UrlLogic.postStatBannerViews(
                    userId ?: "",
                model.banners[position].key)).subscribe(
                {  }, { error ->  } ) )
        }
    }

    @Throws(JSONException::class)
    fun onBannerClick(position: Int) {
        val banner = model.banners[position]

        // Unlike views, opens are recorded and posted on every click, with no check against
        // bannersSent.
        disposables.add( WriteUserBannerOpenObs.create((userId ?: ""), model.banners[position].key).subscribe(
            { }, { error ->  } ) )

        disposables.add( CustomResponseObs.create( UrlLogic.postStatBannerOpens(userId ?: "", model.banners[position].key)).subscribe(
            {  }, { error ->  } ) )

        // A URL takes priority over a program; a banner with neither only prints an empty line.
        if (!banner.url.isNullOrEmpty()) {
            IntentHelper.openUrlOnBrowser(view, banner.url)
        } else if (banner.program != null) {
            currentProgram = banner.program
            launchPlayer()
        } else {
            println("")
        }
    }

    /**
     * The body is empty; the full reload path is onRefresh(), which calls update().
     */
    fun refresh() {
    }

    /**
     * Both lifecycle overrides only call the parent.
     */
    override fun onPause() {
        super.onPause()
    }

    fun onSearchClick() {
        SearchAct.navigate(view)
    }

    fun onOfflineClick() {
        // Opens the offline screen; no reload happens here.
        Timber.d("=======OFFLINECLICK 2")
        OfflineAct.navigate(view)
    }

    override fun onResume() {
        super.onResume()
    }
}
