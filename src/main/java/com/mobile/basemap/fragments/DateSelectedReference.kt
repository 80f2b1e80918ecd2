/*
 * Wraps the fragment's onDateSelected as a three-argument function reference, so a callback taking
 * year, month and day can forward them to the fragment. The name, signature and owner describe
 * that target for reflection.
 */
package com.mobile.basemap.fragments

import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class DateSelectedReference(harvestLogDetailsFragment: HarvestLogDetailsFragment): FunctionReference(3, harvestLogDetailsFragment), Function3<Int, Int, Int, Any?> {
    override val name: String
        get() = "onDateSelected"

    override fun getSignature(): String = "onDateSelected(III)V"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(HarvestLogDetailsFragment::class.java)

    override fun invoke(yearArg: Int, monthArg: Int, dayArg: Int) {
        (this.receiver as HarvestLogDetailsFragment).onDateSelected(yearArg, monthArg, dayArg)
    }
}
