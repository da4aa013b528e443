/*
 * Lets a view receive the presenter that is bound to it.
 */
package com.torlatra.productvalidate.service.presenter.base;

public interface BaseView<T> {

    void setPresenter(T presenter);

}
