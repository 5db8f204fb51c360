/*
 * Runs work off the main thread and gives access to a shared main-thread Handler through one
 * lazily created instance. exec launches the Runnable on Dispatchers.Default, and only if starting
 * the coroutine throws does it hand the same Runnable to an AsyncTask instead.
 */
package me.syvovik.app.im.util

import android.os.Handler
import android.os.AsyncTask
import android.os.Looper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import me.syvovik.app.im.log.TZLog

class TZAsyncTaskHelper private constructor() {
    companion object {
        var tag = "TZAsyncTaskHelper"

        private var instance: TZAsyncTaskHelper? = null

        fun getInstance(): TZAsyncTaskHelper {
            // The outer check skips the lock once the instance exists; the inner check stops two
            // threads that both saw null from each creating one.
            if (instance == null) {
                synchronized(TZAsyncTaskHelper::class.java) {
                    if (instance == null)
                        instance = TZAsyncTaskHelper()
                }
            }
            return instance!!
        }
    }

    val mainHandler = Handler(Looper.getMainLooper())

    fun exec(runnable: Runnable?) {
        try {
            CoroutineScope(Dispatchers.Default).launch {
                // A null runnable makes the launched coroutine do nothing.
                runnable?.run()
            }
        } catch (e: Throwable) {
            TZLog.e(tag, "we catch a Kotlin Coroutine Error：${e.message}")
            // fall back to a plain background task when the coroutine cannot be started
            RunnableAsyncTask(runnable).execute(null, null, null)
        }
    }

    class RunnableAsyncTask(val task: Runnable?) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            // Runs on the AsyncTask background thread; a null task does nothing and the result is
            // always null.
            task?.run()
            return null
        }
    }


}
