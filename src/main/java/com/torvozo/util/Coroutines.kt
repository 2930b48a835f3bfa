/*
 * Turns Play Services Task callbacks into suspend calls and builds coroutine dispatchers on new
 * HandlerThreads. Each await suspends until the task's success or failure listener fires, then
 * resumes with the result or rethrows the task's exception.
 */
package com.torvozo.util

import android.os.Handler
import android.os.HandlerThread
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

suspend fun <TResult> await(task: Task<TResult>) = suspendCoroutine<TResult> { continuation ->
    task.addOnSuccessListener {
        continuation.resume(it)
    }
    task.addOnFailureListener { continuation.resumeWithException(it) }
}

/**
 * Same as await, but resumes with Unit so callers of Void tasks never handle a null result.
 */
suspend fun awaitVoid(task: Task<Void>) = suspendCoroutine<Unit> { continuation ->
    task.addOnSuccessListener {
        continuation.resume(Unit)
    }
    task.addOnFailureListener { continuation.resumeWithException(it) }
}

/** Starts a new HandlerThread, optionally posts [block] to it, and returns a dispatcher running on its looper */
fun CoroutineScope.startSingleThread(threadName: String, isDaemon: Boolean? = null, block: (() -> Unit)? = null): CoroutineDispatcher = with(HandlerThread(threadName)) {
    // Daemon status must be set before start(), because a Thread that is already running rejects
    // the change.
    if (isDaemon != null) this.isDaemon = isDaemon
    start()
    Handler(looper).apply {
        if (block != null) post(block)
    }.asCoroutineDispatcher()
}
