/*
 * Lifecycle entry point that each presenter implements and runs when started.
 */
package com.torlatra.productvalidate.service.presenter.base;

public interface BasePresenter {
    void start();
}
