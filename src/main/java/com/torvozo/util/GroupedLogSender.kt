/*
 * Collects log strings in a thread-safe queue and, once startSending is called, drains it every
 * 100 ms on a background coroutine. Each drained batch that is not empty is posted to the endpoint
 * as one multipart request.
 */
package com.torvozo.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentLinkedQueue

object GroupedLogSender {
    private val scope = CoroutineScope(Dispatchers.Default)
    internal val sendQueue = ConcurrentLinkedQueue<String>()

    fun enqueue(log: String) {
        sendQueue.add(log)
    }

    fun startSending(endpoint : String, ) {
        scope.launch {
            while (true) {
                // The loop ends only when the scope's job is cancelled.
                if (!isActive) break
                delay(100)

                var bundleSize = 0
                var polled: String?
                val batch = mutableListOf<String>()

                // Drain the queue into one batch of roughly 40,000 characters at most
                do {
                    polled = sendQueue.poll()
                    if (polled != null) {
                        batch.add(polled)
                        // The size is checked after each add, so 39,000 characters plus a
                        // 5,000-character log sends 44,000.
                        bundleSize += polled.length
                    }
                } while (polled != null && bundleSize < 40_000)

                if (batch.isNotEmpty()) {
                    OkClient.postMultipartBlindly(endpoint, batch)
                }
            }
        }
    }
}
