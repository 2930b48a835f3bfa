/*
 * Executor that posts each command to the Unity main-thread handler set by
 * UnityApplication.init(); constructing one before init() throws IllegalStateException.
 */
package com.torvozo.util

import java.util.concurrent.Executor

class UnityMainExecutor : Executor {
    private val unityMain = UnityApplication.unityMainHandler ?: error(
      "Unity has not called init() on com.torvozo.commons.Unity! Callers are " +
        "responsible for ensuring that unity game has called init."
    )

    override fun execute(command: Runnable) {
        unityMain.post(command)
    }
}
