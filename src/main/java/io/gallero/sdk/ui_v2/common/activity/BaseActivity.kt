/*
 * Gives screen activities shared force-close handling and ways to cancel: onCreate registers a
 * local broadcast receiver whose action ends in the concrete class's simple name, and
 * forceCloseInternal sends to that action so that live instances of that class submit their
 * current result or force-close. performOnCreate either finishes at once with code 502 when
 * terminateCondition says so, or hands off to create. Each cancel path sets a result code
 * (RESULT_CANCELED, 501 or 502) and then finishes. getCloseReason reads back the Failure that
 * onCancelScanning stores.
 */
package io.gallero.sdk.ui_v2.common.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import io.gallero.common.Result
import io.gallero.common.Result.Failure

/**
 * Base class for all GalleroSDK screen activities.
 */
abstract class BaseActivity : AppCompatActivity(), Cancelable, Licensable, Initializable,
    IForceCloseCallback {

    /**
     * Assigned in initBaseComponents during onCreate. onDestroy checks isInitialized because the
     * activity can be destroyed before that has run.
     */
    private lateinit var forceCloseBroadcastReceiver: BroadcastReceiver

    protected abstract fun create(savedInstanceState: Bundle?)
    protected abstract val terminateCondition: TerminateCondition

    /**
     * The Failure is stored under "CANCELLATION_REASON", the same key that getCloseReason reads on
     * the caller's side.
     */
    fun onCancelScanning(reason: Failure) {
        setResult(RESULT_CANCELED, buildCancelIntent(reason))
        finish()
    }

    private fun buildCancelIntent(reason: Failure): Intent {
        val intent = Intent()
        intent.putExtra("CANCELLATION_REASON", reason)
        return intent
    }

    /**
     * Common logic part, e.g. check if we should finish the activity during onCreate.
     * Each derived activity has to call this method from its onCreate().
     */
    protected open fun performOnCreate(savedInstanceState: Bundle?) {
        if (terminateCondition.terminateOnCreate()) {
            // just compose a minimal view and then finish.
            super.onCreate(null)
            // Logs an error, sets result code 502 and finishes, so create is never called on this
            // path.
            cancelWithNotInitialized()
        } else {
            create(savedInstanceState)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBaseComponents()
    }

    private fun initBaseComponents() {
        forceCloseBroadcastReceiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context, intent: Intent?) {
                // The action includes the runtime class name. An activity class named FooActivity
                // only reacts to "GALLERO_RTU_UI_ACTION_FORCE_CLOSEFooActivity", which is what
                // forceCloseInternal(context, FooActivity::class.java) sends.
                if (intent != null && intent.action == getForceCloseActionName()) {
                    processForceCloseIntent(intent)
                }
            }
        }
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(forceCloseBroadcastReceiver, IntentFilter(getForceCloseActionName()))
    }

    private fun processForceCloseIntent(intent: Intent) {
        // If the extra is absent it defaults to false, so the screen force-closes without keeping
        // its result.
        val submitResult = intent.getBooleanExtra("GALLERO_RTU_UI_FORCE_CLOSE_KEEP_RESULT_ARG", false)
        if (submitResult) {
            submitCurrentResult()
        } else {
            forceClose()
        }
    }

    /**
     * This name must stay in step with the action that forceCloseInternal builds from
     * clazz.simpleName.
     */
    private fun getForceCloseActionName() = "GALLERO_RTU_UI_ACTION_FORCE_CLOSE" + this::class.java.simpleName

    override fun onDestroy() {
        if (this::forceCloseBroadcastReceiver.isInitialized) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(forceCloseBroadcastReceiver)
        }
        super.onDestroy()
    }

    override fun cancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun cancelWithInvalidLicense() {
        // 501 is the code this class uses for an invalid license, and 502 is the code for not
        // initialized.
        setResult(501)
        finish()
    }

    override fun cancelWithNotInitialized() {
        Log.e("GalleroSDK", "RTU UI screen is terminated because Gallero SDK is not initialized." +
                " Please use GalleroSDKInitializer or BarcodeGalleroSDKInitializer for the first SDK initialization.")
        setResult(502)
        finish()
    }

    companion object {
        /**
         * The broadcast goes through LocalBroadcastManager, so it reaches receivers registered in
         * this process under clazz's action. keepResult chooses between submitCurrentResult and
         * forceClose.
         */
        fun <T> forceCloseInternal(context: Context, clazz: Class<T>, keepResult: Boolean = false) {
            val intent = Intent("GALLERO_RTU_UI_ACTION_FORCE_CLOSE" + clazz.simpleName)
            intent.putExtra("GALLERO_RTU_UI_FORCE_CLOSE_KEEP_RESULT_ARG", keepResult)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    /**
     * Turns a screen's result code and data Intent into a typed Result.
     */
    interface RtuCompanion<R:Result<*>> {
        fun extractResult(resultCode: Int, data: Intent?): R
    }
}

/**
 * Gets the reason why a screen was cancelled.
 *
 * @receiver result [Intent] of the screen
 * @return [Result.Failure] or `null` (e. g. the screen was closed with a correct result).
 */
fun Intent?.getCloseReason(): Failure? {
    return if (this == null) {
        null
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        this.getSerializableExtra("CANCELLATION_REASON") as? Failure
    } else {
        this.getSerializableExtra("CANCELLATION_REASON", Failure::class.java)
    }
}
