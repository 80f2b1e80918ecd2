/*
 * Shows a feature's attribute rows, each a display name and a value, in a RecyclerView. A null
 * list counts as zero rows. onCreateViewHolder inflates the row layout and wraps it in the item
 * holder. onBindViewHolder passes the name and value to the holder's bind. When a value mentions
 * http, it then re-renders the value TextView as HTML so that the links can be tapped.
 */
package com.mobile.basemap.adapters

import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.FeatureInfoFormattingRule
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.RecyclerViewLayerFeatureDetailsItemHolder

import java.util.ArrayList

import org.apache.commons.lang3.StringUtils

class LayerFeatureDetailsAdapter(private val featureInfos: ArrayList<FeatureInfoFormattingRule.FeatureInfo>?) : RecyclerView.Adapter<RecyclerViewLayerFeatureDetailsItemHolder>() {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewLayerFeatureDetailsItemHolder {
    val view: View = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_layer_feature_details_item, parent, false)
    return RecyclerViewLayerFeatureDetailsItemHolder(view)
  }

  override fun onBindViewHolder(viewHolder: RecyclerViewLayerFeatureDetailsItemHolder, position: Int) {
    // getItemCount returns zero for a null list, so a bind only happens for a non-null list and an
    // index inside it.
    val featureInfo = featureInfos?.get(position)

    viewHolder.bind(featureInfo?.displayName, featureInfo?.value)

    // Values containing links are rendered as clickable HTML
    if (featureInfo?.displayName != null && StringUtils.isNotBlank(featureInfo.value) && featureInfo.value.contains("http")) {
      // The match is case-sensitive and needs a display name and a non-blank value. A value
      // holding only "HTTP" keeps the plain text from bind. The text set below replaces whatever
      // bind wrote.
      viewHolder.view.findViewById<TextView>(R.id.tvValue).isClickable = true
      viewHolder.view.findViewById<TextView>(R.id.tvValue).movementMethod = LinkMovementMethod.getInstance()
      // API level 24 added the flags overload, so older devices use the single-argument form with
      // its legacy parsing.
      if (Build.VERSION.SDK_INT >= 24) {
        viewHolder.view.findViewById<TextView>(R.id.tvValue).text = Html.fromHtml(featureInfo.value, Html.FROM_HTML_MODE_LEGACY)
      } else {
        viewHolder.view.findViewById<TextView>(R.id.tvValue).text = Html.fromHtml(featureInfo.value)
      }
    }
  }

  override fun getItemCount(): Int {
    return featureInfos?.size ?: 0
  }
}
