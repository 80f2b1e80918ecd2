/*
 * Fills a feature detail header with a static map thumbnail, a layer icon fetched from a WMS URL
 * with an auth header, a title and a list of the feature's properties. Each property is formatted
 * by the matching rule from featureInfoFormattingRules when there is one. Otherwise the key is
 * turned into a readable label and the first http link in the value becomes an anchor tag. The
 * resulting entries are sorted and handed to LayerFeatureDetailsAdapter.
 */
package com.mobile.basemap.adapters.viewHolders

import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.FeatureInfoFormattingRule
import com.mobile.basemap.FeatureInfoFormattingRule.FeatureInfo
import com.mobile.basemap.R
import com.mobile.basemap.TextUtils
import com.mobile.basemap.adapters.LayerFeatureDetailsAdapter
import com.mobile.basemap.datamodel.LayerFeature
import com.mobile.basemap.libs.BasemapLibs
import com.mobile.basemap.libs.api.LayerFeatureResponse
import com.mobile.basemap.libs.utils.JSONUtils
import java.text.DecimalFormat
import java.util.Collections
import org.apache.commons.lang3.StringUtils

class RecyclerviewLayerFeatureHeaderItemHolder(private val latLng: LatLng, view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Views are looked up once per holder and reused on every bind.
     */
    private val rvFeatureDetails: RecyclerView = view.findViewById(R.id.rvFeatureDetails)
    private val ivStaticMapImage: ImageView = view.findViewById(R.id.ivStaticMapImage)
    private val ivLayerIcon: ImageView = view.findViewById(R.id.ivLayerIcon)
    private val tvLayerName: TextView = view.findViewById(R.id.tvLayerName)

    private var mLayerFeatureResponse: LayerFeatureResponse? = null
    private var mLayerFeature: LayerFeature? = null
    private var featureInfoFormattingRules: HashMap<String, FeatureInfoFormattingRule>? = null

    /**
     * The rule objects come from the shared map and are changed in place, so each bind overwrites
     * their value and may fill in their displayName.
     */
    fun bind(layerFeatureResponse: Pair<LayerFeatureResponse, LayerFeature>, featureInfoFormattingRules: HashMap<String, FeatureInfoFormattingRule>) {
        this.mLayerFeatureResponse = layerFeatureResponse.first
        this.mLayerFeature = layerFeatureResponse.second
        this.featureInfoFormattingRules = featureInfoFormattingRules


        // Runs before wmsTileUrl is read below.
        mLayerFeatureResponse?.layer?.loadWmsTileUrl(latLng, 16)

        // Neither image is cached on disk, so each bind fetches it again.
        Glide
            .with(ivLayerIcon.context)
            .asBitmap()
            .load(mLayerFeatureResponse!!.layer.staticGoogleMapThumbnailUrl)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(ivStaticMapImage)

        // The icon is requested only when a token exists and the WMS URL is non-empty; otherwise
        // ivLayerIcon is left untouched.
        if (BasemapLibs.getToken() != null) {
            val wmsUrl: String? = mLayerFeatureResponse?.layer?.wmsTileUrl
            if (wmsUrl != null && wmsUrl.isNotEmpty()) {
                val glideUrl =  GlideUrl(wmsUrl, LazyHeaders.Builder().addHeader("Authorization", BasemapLibs.getToken()!!).build())
                Glide
                    .with(ivLayerIcon.context)
                    .asBitmap()
                    .load(glideUrl)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(ivLayerIcon)
            }
        }

        if (mLayerFeature?.properties != null) {
            val properties = mLayerFeature?.properties
            // Uses the "name_1" property as the title only when it is a String, and falls back to
            // the layer's name otherwise.
            val layerNameObject = properties!!["name_1"]
            tvLayerName.text = if (layerNameObject is String) layerNameObject else mLayerFeatureResponse!!.layer.name

            rvFeatureDetails.layoutManager = LinearLayoutManager(ivLayerIcon.context)

            // Converts the properties to a Gson tree so every entry can be read as JSON, whatever
            // its type.
            val propertiesJson = JSONUtils.GSON.toJsonTree(properties).asJsonObject

            val featureInfo: ArrayList<FeatureInfo> = ArrayList()
            for (entry in propertiesJson.entrySet()) {
                val rule = featureInfoFormattingRules[entry.key]

                if (rule != null) {
                    if (rule.decimalPoints != null) {
                        // Commas are read as decimal points. With 0 decimals "12,6" becomes "13",
                        // and with 1 decimal "3,14" becomes "3.1". Any other count leaves
                        // rule.value unchanged.
                        when (rule.decimalPoints?.toInt()) {
                            0 -> rule.value = entry.value.asString.replace(",", ".").toDoubleOrNull()?.let { Math.round(it).toInt().toString() } ?: entry.value.asString
                            1 -> rule.value = entry.value.asString.replace(",", ".").toDoubleOrNull()?.let { DecimalFormat("#.0").format(it) } ?: entry.value.asString
                        }
                    } else {
                        // Takes the JSON text of the value with its quotes stripped, so the string
                        // "abc" becomes abc.
                        rule.value = entry.value.toString().replace("\"".toRegex(), "")
                    }

                    if (rule.displayName == null) {
                        rule.displayName = TextUtils.formatKeyAsText(rule.fieldName)
                    }

                    // A rule adds a row only when it is enabled and shouldDisplay agrees.
                    if (rule.enabled && rule.shouldDisplay()) {
                        featureInfo.add(rule.toFeatureInfo())
                    }
                } else {
                    val key = entry.key
                    var value = entry.value.toString().replace("\"".toRegex(), "")
                    // Gson serializes numbers as doubles, so this turns a value like 1998.0 into
                    // "1998".
                    if(key.compareTo("year_designated") == 0) {
                        value = entry.value.asInt.toString()
                    }
                    // Only the first link match is wrapped, and every copy of that exact URL in
                    // the value is replaced.
                    if (StringUtils.isNotBlank(value) && value.contains("http")) {
                        val url = Regex("http[s]?://(www\\.)?[-a-zA-Z0-9@:%._+~#=]{1,256}\\.[a-zA-Z0-9()]{1,6}\\b([-a-zA-Z0-9()@:%_+.~#?&//=]*)").find(value)?.value ?: ""
                        if (url.isNotEmpty()) value = value.replace(url,"<a href='$url'>$url</a>")
                    }
                    // Unruled properties get order 0.
                    featureInfo.add(FeatureInfo(0, TextUtils.formatKeyAsText(key), value))
                }
            }

            Collections.sort(featureInfo, FeatureInfoFormattingRuleComparator())

            rvFeatureDetails.adapter = LayerFeatureDetailsAdapter(featureInfo)
        }
    }

    inner class FeatureInfoFormattingRuleComparator : Comparator<FeatureInfo> {
        override fun compare(first: FeatureInfo, second: FeatureInfo): Int = first.order.compareTo(second.order)
    }
}
