/*
 * View contract that receives a presenter of type T and handles network failures.
 */
package com.mobile.basemap.datamodel.viewPresenter

interface BaseView<T> {

    fun setPresenter(presenter: T)

    fun onNetworkError(throwable: Throwable)
}
