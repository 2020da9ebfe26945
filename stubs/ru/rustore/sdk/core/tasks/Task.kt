/*
 * Stand-in for the RuStore SDK's task type (the SDK is not served here): a finished result whose
 * listeners are called later on the main thread, as the store's asynchronous calls report.
 */
package ru.rustore.sdk.core.tasks

import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(throwable: Throwable)
}

class Task<T>(private val result: Result<T>) {

    private val main = Handler(Looper.getMainLooper())

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        result.onSuccess { value -> main.post { listener.onSuccess(value) } }
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        result.onFailure { error -> main.post { listener.onFailure(error) } }
        return this
    }
}
