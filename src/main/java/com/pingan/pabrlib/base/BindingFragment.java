/*
 * Template for fragments: onCreateView inflates the subclass layout, then calls prepareBinder and
 * updatePresenters in that order.
 */
package com.pingan.pabrlib.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pingan.pabrlib.binder.CompositeBinder;

/**
 * Fragment that inflates getLayoutId(), lets the subclass bind its views, then updates its presenters.
 */
public abstract class BindingFragment extends Fragment {

    protected abstract int getLayoutId();

    protected abstract void updatePresenters();

    protected abstract void prepareBinder(View view, CompositeBinder compositeBinder);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        // A fresh CompositeBinder is made each time the view is created, so bindings do not carry
        // over between view instances.
        prepareBinder(view, new CompositeBinder());
        // Runs after binding, so presenters update views that are already bound.
        updatePresenters();
        return view;
    }
}
