/*
 * Binds the activity_main layout, whose root is a ConstraintLayout: inflate builds the view tree
 * and bind checks and casts the root.
 */
package com.torvozo.entrypoint.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvozo.entrypoint.R;

public final class ActivityMainBinding {
    private final ConstraintLayout rootView;

    private ActivityMainBinding(ConstraintLayout constraintLayout) {
        this.rootView = constraintLayout;
    }

    public final ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding bind(View view) {
        // A null view throws an NPE naming rootView, and a root that isn't a ConstraintLayout
        // fails the cast with ClassCastException.
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        return new ActivityMainBinding((ConstraintLayout)view);
    }

    public static ActivityMainBinding inflate(LayoutInflater layoutInflater) {
        // No parent, so nothing is attached.
        return inflate(layoutInflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot is false, so the parent only supplies layout params. The view is added
        // explicitly below when z is true, and in that case viewGroup must be non-null.
        View inflate = layoutInflater.inflate(R.layout.activity_main, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
