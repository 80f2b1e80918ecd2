/*
 * Wraps a fragment's mRootView as a mutable property reference, so reflective get and set read and
 * write that field on the fragment given to the constructor.
 */
package com.mobile.basemap.fragments

import android.view.View

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class CalculateTileEstimateProperty(fragment: OfflineMapCreationFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? = (receiver as OfflineMapCreationFragment).mRootView

    /**
     * A null or non-View value fails the cast and throws.
     */
    override fun set(value: Any?) {
        (receiver as OfflineMapCreationFragment).mRootView = value as View
    }

    override val name: String
        get() = "mRootView"

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(OfflineMapCreationFragment::class.java)

    override fun getSignature(): String = "getMRootView()Landroid/view/View;"
}
