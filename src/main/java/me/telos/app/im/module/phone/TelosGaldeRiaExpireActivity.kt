/*
 * Screen shown for an expired number, offering two paths: delete it or try to keep it. Delete asks
 * for confirmation, calls the delete endpoint, then clears local history, plans and events. If no
 * numbers or plans remain, it opens the acquisition screen. Keep first locks the number on the
 * server, then queries its type and hands off to the purchase flow. If the lock fails, a dialog
 * offers to apply for a new number. Both paths need `itemOfMine` and `plan`, which `onCreate`
 * reads from the extras that `start` puts in.
 */
package me.telos.app.im.module.phone

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.dialog2.CustomDialog
import app.galderia.GaldeRiaDataManager
import app.galderia.GaldeRiaNumberManager
import app.telos.galderia.GaldeRiaHelper
import app.resources.IdRes
import app.resources.LayoutRes2
import app.resources.StringIds
import i.a.a.a.sms.SmsManager
import app.util.NetworkUtil
import app.util.toCanApply
import app.util.ToastUtil
import app.phone.model.PhoneItemSlot
import app.telos.plan.PlanDao
import number.type.NumberTypeInfo
import app.net.edge.http.callback.DtHttpCallback
import app.net.edge.http.callback.RequestFailedReason
import me.elrania.app.im.activity.GaldeRiaGetActivity
import me.elrania.app.im.telos.model.PhoneNumberPlan
import me.elrania.app.im.util.DtUtil
import me.telos.app.im.config.base.BaseTelosActivity
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply
import me.elrania.app.im.datatype.GaldeRiaItemOfMine
import me.syvovik.app.im.log.TZLog
import me.syvovik.im.core.edgehttp.DtBaseModel
import me.syvovik.im.core.edgehttp.DtHttpUtil
import me.syvovik.im.core.edgehttp.DtRequestParams

class TelosGaldeRiaExpireActivity : BaseTelosActivity() {

    /**
     * Set in `onCreate` from intent extras. Any click handler running earlier would throw an
     * uninitialized-property exception.
     */
    lateinit var itemOfMine: GaldeRiaItemOfMine
    lateinit var plan: PhoneNumberPlan

    /**
     * Deletes the number on the server, then removes it locally on success.
     */
    private fun deleteNumberFromServer() {
        // Every callback below closes this dialog first, whatever the result.
        showWaitingDialog(StringIds.wait)

        val params = DtRequestParams().apply {
            putParam("phoneNumber", itemOfMine.phoneNumber)
            putParam("callPlanId", plan.planId.toString())
        }

        DtHttpUtil.enqueueRequest("/pstn/share/deletePhoneNumber",
            params, object : DtHttpCallback<DtBaseModel<Any>>() {
                // Network failure only closes the dialog. No toast is shown and local data stays.
                override fun onFailed(requestFailedReason: RequestFailedReason) {
                    cancelPendingDialog()
                }

                override fun onSuccess(response: DtBaseModel<Any>) {
                    cancelPendingDialog()
                    // Both `result == 1` and `errCode == 0` are required. Any other pair shows the
                    // failure toast and keeps the number.
                    if (response.result == 1 && response.errCode == 0) {
                        ToastUtil.showToast(this@TelosGaldeRiaExpireActivity,
                            StringIds.manage_delete_successfully)
                        deleteNumberLocally()
                    } else {
                        ToastUtil.showToast(this@TelosGaldeRiaExpireActivity,
                            StringIds.manage_delete_fail)
                    }
                }
            })
    }

    /**
     * Removes the deleted number from local data.
     */
    private fun deleteNumberLocally() {
        // Read before the local records are removed, so the later calls can still refer to it.
        val number = itemOfMine.phoneNumber

        SmsManager.getInstance().notifyGaldeRiaNumberChanged()
        GaldeRiaNumberManager.deleteLocalHistory(itemOfMine)
        GaldeRiaNumberManager.sendDeleteMessage(number)
        PlanDao.deletePlanByPhoneNumber(number)
        // The slot carries the removed item and is posted on the default EventBus.
        val slot = PhoneItemSlot(2)
        slot.setPhoneItem(itemOfMine)
        org.greenrobot.eventbus.EventBus.getDefault().post(slot)
        // No numbers left -> go to phone acquisition
        val localList = GaldeRiaDataManager.getInstance().sortedLocalList
        val planList = PlanDao.getPhoneNumberPlans()
        // The acquisition screen opens only when both the sorted local list and the plan table are
        // empty after the deletion above.
        if ((localList.size + planList.size) == 0) {
            org.greenrobot.eventbus.EventBus.getDefault().post(PhoneItemSlot(9))
            val intent = Intent(this, GaldeRiaGetActivity::class.java)
            startActivity(intent)
        }
        // Runs on both branches, so this screen always closes after a local delete.
        finish()
    }

    /**
     * Locks the expired number on the server.
     * onLockSuccess → query number type. onLockFail → show lock fail dialog.
     */
    private fun lockNumber() {
        // If `checkNetwork` returns false, no dialog or request starts here.
        if (!NetworkUtil.checkNetwork(this)) return

        showWaitingDialog(StringIds.wait)
        // The country code and provider id are sent as strings.
        GaldeRiaNumberManager.getInstance().lockNumberOnServer(
            itemOfMine.phoneNumber, itemOfMine.countryCode.toString(),
            itemOfMine.providerId.toString(),
            object : GaldeRiaNumberManager.LockNumberCallback {
                override fun onLockFail() {
                    TZLog.d("Telos", "PhoneExpire, lockGaldeRia onLockFail")
                    cancelPendingDialog()
                    showLockFailDialog()
                }

                override fun onLockSuccess() {
                    TZLog.d("Telos", "PhoneExpire, lockGaldeRia onLockSuccess")
                    cancelPendingDialog()
                    // Lock success leads straight into the type query, which opens its own waiting
                    // dialog.
                    checkNumberType()
                }
            }
        )
    }

    /**
     * Queries the number type, then jumps to plan purchase.
     */
    private fun checkNumberType() {
        showWaitingDialog(StringIds.wait)

        val params = DtRequestParams().apply {
            putParam("phoneNumber", itemOfMine.phoneNumber)
        }

        // On failure only a log line is written and the user stays on this screen.
        DtHttpUtil.enqueueRequest("/pstn/queryNumberType",
            params, object : DtHttpCallback<DtBaseModel<NumberTypeInfo>>() {
                override fun onFailed(requestFailedReason: RequestFailedReason) {
                    cancelPendingDialog()
                    TZLog.i("Telos", "PhoneExpire, queryNumberType fail")
                }

                override fun onSuccess(response: DtBaseModel<NumberTypeInfo>) {
                    cancelPendingDialog()
                    val result = response.result
                    // A failed result or null `data` closes the dialog and does nothing else. The
                    // activity stays open.
                    if (result == 1 &&
                        response.errCode == 0) {
                        val info = response.data
                        if (info != null) {
                            // Each flag is true only when its field equals 1. For example,
                            // `tollFree=1, goodNumber=0` gives toll-free but not premium.
                            val isTollFree = info.tollFree == 1
                            val isPremium = info.goodNumber == 1
                            val canApply: GaldeRiaInfoCanApply = itemOfMine.toCanApply()
                            TZLog.i("Telos", "PhoneExpire, queryNumberType: isTollFree=$isTollFree isPremium=$isPremium")
                            GaldeRiaHelper.purchaseWithCouponOrPlan(
                                this@TelosGaldeRiaExpireActivity, canApply, isPremium, isTollFree
                            )
                            // Closes this screen after handing off to the purchase flow.
                            finish()
                        }
                    }
                }
            })
    }

    /**
     * Shows the delete confirmation dialog.
     */
    private fun showDeleteConfirm() {
        // Only "yes" starts the server delete. "no" just closes the dialog.
        val yesListener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            deleteNumberFromServer()
        }
        val noListener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        }

        CustomDialog.createWithNoteAndTwoButtons(this,
            getString(StringIds.delete_private_number_deletePhoneNumber_title),
            getString(StringIds.delete_private_number_deletePhoneNumber_text),
            null,
            getString(StringIds.yes), yesListener,
            getString(StringIds.no), noListener
        )
    }

    /**
     * Shows the lock fail dialog with options to cancel or add a new number.
     */
    private fun showLockFailDialog() {
        // Opens the apply flow for this item's `packageServiceId` and closes this screen. Cancel
        // leaves it open.
        val addListener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            GaldeRiaNumberManager.getInstance()
                .startApplyActivity(this, itemOfMine.packageServiceId)
            finish()
        }
        val cancelListener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        }

        val formattedNumber = DtUtil.getFormatedGaldeRiaNumber(itemOfMine.phoneNumber)
        CustomDialog.createWithNoteAndTwoButtons(this,
            getString(StringIds.telos_notice),
            getString(StringIds.telos_phone_expire_lock_fail, formattedNumber),
            null,
            getString(StringIds.tip_cancel), cancelListener,
            getString(StringIds.telos_add_new_number), addListener
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_private_phone_expire)

        // The cast to a non-null type throws if either extra is missing. The keys must match the
        // ones written in `start`.
        itemOfMine = intent.getSerializableExtra("GaldeRiaItemOfMine") as GaldeRiaItemOfMine
        plan = intent.getSerializableExtra("PhoneNumberPlan") as PhoneNumberPlan

        // Each `!!` throws if the layout lacks the id.
        val phoneText = findViewById<TextView>(IdRes.private_buy_text_phone)!!
        phoneText.text = DtUtil.getFormatedGaldeRiaNumber(itemOfMine.phoneNumber)

        findViewById<View>(IdRes.private_buy_back)!!.setOnClickListener { finish() }

        // delete button — show confirm dialog, then delete from server
        findViewById<LinearLayout>(IdRes.private_buy_delete)!!
            .setOnClickListener { showDeleteConfirm() }

        // re-lock button — lock on server, then open plan purchase
        findViewById<Button>(IdRes.private_buy_text_btn)!!
            .setOnClickListener { lockNumber() }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity, itemOfMine: GaldeRiaItemOfMine, plan: PhoneNumberPlan) {
            val intent = Intent(activity, TelosGaldeRiaExpireActivity::class.java)
            intent.putExtra("GaldeRiaItemOfMine", itemOfMine)
            intent.putExtra("PhoneNumberPlan", plan)
            activity.startActivity(intent)
        }
    }
}
