/*
 * Gives the mRootView field of the constructor's OfflineMapCreationFragment a mutable
 * property-reference form: get returns the field, set replaces it, and the owner is reported as
 * that fragment class.
 */
package com.mobile.basemap.fragments

import android.view.View

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class OnCreateViewProperty(fragment: OfflineMapCreationFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? = (receiver as OfflineMapCreationFragment).mRootView

    override fun set(value: Any?) {
        (receiver as OfflineMapCreationFragment).mRootView = value as View
    }

    override val name: String
        get() = "mRootView"

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(OfflineMapCreationFragment::class.java)

    /**
     * JVM getter descriptor: no parameters, returns android.view.View.
     */
    override fun getSignature(): String = "getMRootView()Landroid/view/View;"
}
