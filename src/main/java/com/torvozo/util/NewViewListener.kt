/*
 * Tracks views attached anywhere below a root by installing itself as the hierarchy listener on
 * each ViewGroup it reaches, and forwards the additions and removals that pass the delegate's
 * filter. Installation is deferred with post, after which views already present are replayed as
 * additions. Calling dispose only sets a flag, so each group drops the listener the next time it
 * reports a change.
 */
package com.torvozo.util

import android.view.View
import android.view.ViewGroup

/**
 * Reports views added to or removed from the hierarchy below a root view.
 */
class NewViewListener(private val delegate: Delegate, monitorRoot: ViewGroup)
    : ViewGroup.OnHierarchyChangeListener {
    private var disposed = false

    init {
        // install later, from the root's message queue
        monitorRoot.post {
            monitorRoot.setOnHierarchyChangeListener(this)
            // Views that existed before the listener was installed are reported as if they had
            // just been added, each with its real parent.
            monitorRoot.forEachView { onChildViewAdded(it.parent as View, it) }
        }
    }

    fun dispose() {
        disposed = true
    }

    interface Delegate {
        fun filter(view: View): Boolean
        fun onViewAdded(view: View)
        fun onViewRemoved(view: View)
    }

    override fun onChildViewAdded(parent: View, child: View) {
        if (disposed) {
            if (parent is ViewGroup)
                parent.setOnHierarchyChangeListener(null)
            return
        }

        if (delegate.filter(child)) {
            Pog.i("WebContentRender-", "onChildViewAdded", child)
            delegate.onViewAdded(child)
        }

        // A subtree attached in one piece raises an event only for its top group, so its current
        // children are walked here and each nested group gets the listener.
        if (child is ViewGroup) {
            child.setOnHierarchyChangeListener(this)
            for (i in 0 until child.childCount) {
                onChildViewAdded(child, child.getChildAt(i))
            }
        }
    }

    override fun onChildViewRemoved(parent: View, child: View) {
        // Children are handled before the group loses its listener, so every descendant of a
        // removed subtree reaches the delegate, deepest first.
        if (child is ViewGroup) {
            for (i in 0 until child.childCount) {
                onChildViewRemoved(child, child.getChildAt(i))
            }
            child.setOnHierarchyChangeListener(null)
        }

        if (disposed) {
            if (parent is ViewGroup)
                parent.setOnHierarchyChangeListener(null)
            return
        }
        if (delegate.filter(child)) {
            Pog.i("WebContentRender-", "onChildViewRemoved", child)
            delegate.onViewRemoved(child)
        }
    }
}
