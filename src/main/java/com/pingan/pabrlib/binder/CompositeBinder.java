package com.pingan.pabrlib.binder;

/**
 * The view bindings of one BindingFragment.
 */
public class CompositeBinder {
}
