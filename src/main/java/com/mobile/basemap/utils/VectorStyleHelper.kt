/*
 * Builds and edits Mapbox style JSON for the base map and supplies sprite bitmaps to a map
 * snapshotter. Sprite names come from the "VectorStyles" preferences or from a built-in default
 * list. Each name is resolved first against the app's drawables and then against a sprite file on
 * disk, which is the path addBaseMapImagesToSnapshotter follows through getSpritesNameSet and
 * getSpriteImage. The style methods take and return JSON strings. createCombinedStyle merges
 * per-layer offline MBTiles styles into a base style, and the two remove methods strip parts of a
 * style. All functions are stateless companion members; the only shared state is that preferences
 * file.
 */
package com.mobile.basemap.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import com.mapbox.mapboxsdk.snapshotter.MapSnapshotter
import com.mobile.basemap.db.MBTileHelper
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.maps.tiles.Layer

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class VectorStyleHelper {

    companion object {

        /**
         * Returns the set saved under "Sprites" in the "VectorStyles" preferences, or the built-in
         * default list when nothing has been saved yet. The default is never written back, so it
         * stays in effect only until saveSpritesNameSet is first called.
         */
        fun getSpritesNameSet(context: Context): Set<String> {
            val prefs = context.getSharedPreferences("VectorStyles", Context.MODE_PRIVATE)
            var ret: Set<String>? = prefs.getStringSet("Sprites", null)

            if (ret == null ){
                val defaultSprites = ArrayList<String>(54)

                defaultSprites.add("Pictograms-nps-parking-2")
                defaultSprites.add("baitshops_worm")
                defaultSprites.add("boatramp_blue")
                defaultSprites.add("circle")
                defaultSprites.add("circle1771FF")
                defaultSprites.add("circle3463AE")
                defaultSprites.add("circle4065EB")
                defaultSprites.add("circle4CE600")
                defaultSprites.add("circle507ABC")
                defaultSprites.add("circleFF6800")
                defaultSprites.add("circleFFA500")
                defaultSprites.add("circleFFFFFF")
                defaultSprites.add("circleA0A0A0")
                defaultSprites.add("fishattractor")
                defaultSprites.add("fishclean_blue")
                defaultSprites.add("fishing_blue")
                defaultSprites.add("fishpier_blue2")
                defaultSprites.add("square")
                defaultSprites.add("square1771FF")
                defaultSprites.add("square3463AE")
                defaultSprites.add("square4065EB")
                defaultSprites.add("square4CE600")
                defaultSprites.add("square507ABC")
                defaultSprites.add("squareFF6800")
                defaultSprites.add("squareFFA500")
                defaultSprites.add("squareFFFFFF")
                defaultSprites.add("squareA0A0A0")
                defaultSprites.add("squarewb")
                defaultSprites.add("squarewb1771FF")
                defaultSprites.add("squarewb3463AE")
                defaultSprites.add("squarewb4065EB")
                defaultSprites.add("squarewb4CE600")
                defaultSprites.add("squarewb507ABC")
                defaultSprites.add("squarewbFF6800")
                defaultSprites.add("squarewbFFA500")
                defaultSprites.add("squarewbFFFFFF")
                defaultSprites.add("squarewbA0A0A0")
                defaultSprites.add("triangle")
                defaultSprites.add("triangle1771FF")
                defaultSprites.add("triangle3463AE")
                defaultSprites.add("triangle4065EB")
                defaultSprites.add("triangle4CE600")
                defaultSprites.add("triangle507ABC")
                defaultSprites.add("triangleFF6800")
                defaultSprites.add("triangleFFA500")
                defaultSprites.add("triangleFFFFFF")
                defaultSprites. add("triangleA0A0A0")
                defaultSprites.add("vendor_moneysign")
                defaultSprites.add("waterdrop_border")
                defaultSprites.add("x")
                defaultSprites.add("x1771FF")
                defaultSprites.add("x3463AE")
                defaultSprites.add("x4065EB")
                defaultSprites.add("x4CE600")
                defaultSprites.add("x507ABC")
                defaultSprites.add("xFF6800")
                defaultSprites.add("xFFA500")
                defaultSprites.add("xFFFFFF")
                defaultSprites.add("xA0A0A0")
                defaultSprites.add("backslash")
                defaultSprites.add("backslash1771FF")
                defaultSprites.add("backslash3463AE")
                defaultSprites.add("backslash4065EB")
                defaultSprites.add("backslash4CE600")
                defaultSprites.add("backslash507ABC")
                defaultSprites.add("backslashA0A0A0")
                defaultSprites.add("backslashFF6800")
                defaultSprites.add("backslashFFA500")
                defaultSprites.add("backslashFFFFFF")
                defaultSprites.add("slash")
                defaultSprites.add("slash1771FF")
                defaultSprites.add("slash3463AE")
                defaultSprites.add("slash4065EB")
                defaultSprites.add("slash4CE600")
                defaultSprites.add("slash507ABC")
                defaultSprites.add("slashA0A0A0")
                defaultSprites.add("slashFF6800")
                defaultSprites.add("slashFFA500")
                defaultSprites.add("slashFFFFFF")
                // Converting to a set drops any duplicate names, so the built list and the
                // returned set may differ in size.
                ret = defaultSprites.toSet()
            }

            return ret
        }

        /**
         * Replaces the whole stored set rather than merging with it. apply() commits
         * asynchronously, so a getSpritesNameSet call made right afterwards in the same process
         * still sees the new set through the shared preferences object.
         */
        fun saveSpritesNameSet(context: Context, images: Set<String>) {
            val prefs = context.getSharedPreferences("VectorStyles", Context.MODE_PRIVATE)

            val editor = prefs.edit()

            editor.apply {
                putStringSet("Sprites", images)

                apply()
            }
        }


        fun spriteImageExists(context: Context, imageName: String): Boolean {
            // Drawable resource names cannot hold hyphens or capitals, so
            // "Pictograms-nps-parking-2" is looked up as "pictograms_nps_parking_2". The file
            // fallback below still uses the unmodified name.
            val low = imageName.replace("-", "_").lowercase()
            // getIdentifier returns 0 when no such drawable exists, which sends the lookup on to
            // the sprite file path.
            val id = context.getResources().getIdentifier(low, "drawable", context.getPackageName())
            if (id != 0) {
                return true
            }
            val file = File(FileUtil.getSpriteImagePath(context, imageName))
            return file.exists()
        }

        /**
         * Uses the same resolution order as spriteImageExists: a bundled drawable wins over a file
         * of the same name. The result can still be null if decoding fails.
         */
        private fun getSpriteImage(context: Context, imageName: String): Bitmap? {

            val low = imageName.replace("-", "_").lowercase()


            val id = context.getResources().getIdentifier(low, "drawable", context.getPackageName())
            if (id != 0) {
                return BitmapFactory.decodeResource(context.resources, id)
            }
            val file = File(FileUtil.getSpriteImagePath( context,imageName))
            if (file.exists()) {
                return BitmapFactory.decodeFile(file.absolutePath)
            }
            return null
        }
        fun addBaseMapImagesToSnapshotter(context: Context, snapshotter: MapSnapshotter) {

            // we add all icons used by any of the styles
            val spriteNames = getSpritesNameSet(context)
            // Names with no drawable and no file are skipped silently, so the snapshot renders
            // without those icons. The false flag registers each bitmap as a plain image, not an
            // SDF icon.
            spriteNames.forEach {
                val img = getSpriteImage(context, it)
                if (img!= null) {
                    snapshotter.addImage(it, img, false)
                }
            }
        }

        /**
         * Each layer's offline style is folded into the base style. Its first source is added to
         * the base "sources" and its layers are appended to the base "layers". An empty list
         * returns the input string as it is, without parsing it.
         */
        fun createCombinedStyle(context: Context, json: String, vectorLayers: List<Layer>): String {

            if (vectorLayers.isEmpty()) {
                return json
            }

            val baseStyle = JSONObject(json)

            // Sorting descending and then reversing yields ascending drawOrder, so lower drawOrder
            // layers are appended first. Because later entries in a style's layers array draw on
            // top, higher drawOrder layers end up above the others.
            val layers = vectorLayers.sortedByDescending { it.drawOrder }.reversed()

            for (layer in layers) {
                // A layer is merged if it is active or is an overlay; only a layer that is neither
                // is skipped.
                if (!layer.isActive && !layer.isOverlay) continue
                try {
                    val cacheFolder = FileUtil.getMapsCacheDir( context)

                    // Tiles are expected at "<cache dir>/<layer id>.mbtiles". A layer without that
                    // file, or whose file fails the MBTiles check, adds nothing to the style.
                    val mbtilesFile = cacheFolder.path + "/" + layer.id + ".mbtiles"
                    if (FileUtil.localFileExists(mbtilesFile)) {
                        val mbtilesFilePath = cacheFolder.path + "/" + layer.id + ".mbtiles"
                        val helper = MBTileHelper(context, mbtilesFilePath, layer.id)
                        try {
                        if (helper.isValidMBTiles) {
                            var style = FileUtil.readLayerStyle(context, layer.id)

                            val encodedFilePath = Uri.parse("maptiler://" + mbtilesFile).toString()
                            style = style.replace("{TileRenderURLPlaceHolder}", encodedFilePath)
                            style = style.replace("Noto Sans Regular", "Open Sans Bold,Arial Unicode MS Regular")

                            val nestedObjectLayer = JSONObject(style)
                                val nestedSource = nestedObjectLayer.getJSONObject("sources")

                                // Only the first source key of the layer style is used. put
                                // replaces any base source already stored under that key.
                                val firstKey = nestedSource.keys().next()
                                val firstSource = nestedSource.getJSONObject(firstKey)

                                val source = firstSource


                                val parentSource = baseStyle.getJSONObject("sources")

                                parentSource.put(firstKey,source)

                                val originLayers = nestedObjectLayer.getJSONArray("layers")

                                val layersSize = originLayers.length()


                                for (ix in 0 until layersSize) {

                                    // When a labels overlay id is set, symbol layers from this
                                    // style are left out and only the non-symbol layers are
                                    // appended.
                                    if (layer.vectorStyleLabelsOverlayId !=  null) {
                                        val currentItem = originLayers.getJSONObject(ix)
                                        val type = currentItem.getString("type")
                                        if (type != "symbol" ) {
                                            baseStyle.getJSONArray("layers").put(currentItem)
                                        }

                                    }else {
                                        baseStyle.getJSONArray("layers").put(originLayers.getJSONObject(ix))
                                    }
                                }

                        }
                        } finally {
                            helper.close()
                        }
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
            return baseStyle.toString()
        }


        /**
         * Method to remove any filtering from the base layers VectorStyle
         */
        fun removeAllFilters(json: String): String {

            // The parsed layer objects are edited in place and gathered into a new array, which
            // then replaces "layers". Layer order is kept.
            val baseStyle = JSONObject(json)

            val layers = baseStyle.getJSONArray("layers")

            val copy = JSONArray()

            for (i in 0 until layers.length()) {

                val current = layers.getJSONObject(i)

                if (current.has("filter")) {
                    current.remove("filter")
                }

                if (current.has("id") && current.has("type")) {

                    val id = current.getString("id")
                    val type = current.getString("type")

                    // For example, a layer with id "lake-polygon-outline" and type "line" becomes
                    // a fill. Its whole paint object is replaced by the single gray fill-color, so
                    // any other paint properties are lost.
                    if (id.endsWith("outline") && id.contains("polygon") && type == "line") {
                        // we change the type to fill-color changing line-color for paint colors
                        current.put("type","fill")
                        current.put("paint", JSONObject("{\"fill-color\":\"#B2B2B2\"}"))
                    }
                }

                copy.put(current)
            }

            baseStyle.put("layers",copy)

            val ret = baseStyle.toString()

            return ret

        }

        /**
         * Removes all layers from the input base layer style
         */
        fun removeAllSourcesAndLayers(json: String): String {
            // Only "layers" is emptied; "sources" and the other top-level keys are kept, so the
            // style still parses but draws nothing.
            val baseStyle = JSONObject(json)

            baseStyle.put("layers",JSONArray())

            return baseStyle.toString()

        }

    }
}
