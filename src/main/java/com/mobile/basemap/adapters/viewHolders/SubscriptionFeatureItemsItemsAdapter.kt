/*
 * Lists a subscription plan's features, with one text row per SubscriptionPlanFeature showing its
 * description. The adapter inflates each row, binds the feature at the same position and reports
 * the list size as the item count, so the rows follow the list order as given.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanFeature

import java.util.ArrayList

class SubscriptionFeatureItemsItemsAdapter constructor(private val subscriptionPlanFeatures: ArrayList<SubscriptionPlanFeature>):
    RecyclerView.Adapter<SubscriptionFeatureItemsItemsAdapter.SubscriptionItemFeatureViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionItemFeatureViewHolder {
        val view: View  = LayoutInflater.from(parent.context).inflate(R.layout.subscription_item_feature, parent, false)
        return SubscriptionItemFeatureViewHolder(view)
    }

    override fun onBindViewHolder(holder: SubscriptionItemFeatureViewHolder, position: Int) {
        // RecyclerView passes a position below getItemCount, so the index stays in range while the
        // list matches the size last reported.
        holder.bind(subscriptionPlanFeatures[position])
    }

    override fun getItemCount(): Int {
        return subscriptionPlanFeatures.size
    }

    /**
     * Declared inner, so each holder keeps a reference to its adapter instance.
     */
    inner class SubscriptionItemFeatureViewHolder constructor(itemView: View): RecyclerView.ViewHolder(itemView) {

        private lateinit var subscriptionPlanFeature: SubscriptionPlanFeature

        fun bind(subscriptionPlanFeature: SubscriptionPlanFeature) {
            this.subscriptionPlanFeature = subscriptionPlanFeature

            itemView.findViewById<TextView>(R.id.tvSubscriptionPlanFeature).text = subscriptionPlanFeature.description

        }
    }
}
