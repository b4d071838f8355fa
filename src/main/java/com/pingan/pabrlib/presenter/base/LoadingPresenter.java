package com.pingan.pabrlib.presenter.base;

/**
 * Presenter of a page that shows a loading state.
 */
public abstract class LoadingPresenter {
}
