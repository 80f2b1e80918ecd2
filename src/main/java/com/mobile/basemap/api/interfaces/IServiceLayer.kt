/*
 * Declares the backend calls for accounts, map layers, subscriptions and photos. Methods that take
 * a Listener deliver their outcome through it and return nothing. Methods marked @Throws return
 * their result on the calling thread and signal failure by throwing IOException or BasemapError.
 * createSubscriptionPlan and createPhoto hand back an RxJava Observable of the created item.
 */
package com.mobile.basemap.api.interfaces

import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.LayerFilter
import com.mobile.basemap.api.interfaces.BasemapAPI.Listener
import com.mobile.basemap.api.interfaces.BasemapAPI.PhotoUploadListener
import com.mobile.basemap.api.responses.ProfileResponse
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.LayerNode
import com.mobile.basemap.datamodel.State
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.UserProfile.PostBody
import com.mobile.basemap.datamodel.UserProfile.PostGoogleBody
import com.mobile.basemap.datamodel.UserSubscriptionPlan
import com.mobile.basemap.datamodel.UserSubscriptions
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanTypes
import com.mobile.basemap.libs.maps.tiles.CacheableLayer

import io.reactivex.Observable

import java.io.IOException

interface IServiceLayer {

    fun doLogin(userProfile: UserProfile, listener: Listener)

    fun doDeviceLogin(userProfile: UserProfile, listener: Listener)

    fun register(profile: UserProfile, listener: Listener)

    fun updateUser(userProfile: UserProfile, listener: Listener)

    fun authFacebook(userProfile: PostBody, createUserOnAuthFailure: Boolean, listener: Listener)

    fun authGoogle(userProfile: PostGoogleBody, createUserOnAuthFailure: Boolean, listener: Listener)

    fun getUser(id: Long, listener: Listener)

    /**
     * Blocking overload of register: the ProfileResponse comes back directly and may be null, and
     * failures surface as IOException rather than through a Listener.
     */
    @Throws(IOException::class)
    fun register(profile: UserProfile): ProfileResponse?

    fun registerUser(profile: UserProfile, listener: Listener)

    fun registerFbUser(profile: PostBody, listener: Listener)

    fun registerGoogleUser(profile: PostGoogleBody, listener: Listener)

    @Throws(IOException::class)
    fun getStatesOld(): List<State>

    @Throws(IOException::class, BasemapError::class)
    fun getLayers(filter: LayerFilter): List<CacheableLayer>

    @Throws(IOException::class, BasemapError::class)
    fun getLayerNodes(parentNodeId: Int, level: Int): LayerNode

    /**
     * Because plain Exception is declared as well, Java callers must catch or rethrow Exception in
     * general, not just the two specific types.
     */
    @Throws(IOException::class, Exception::class, BasemapError::class)
    fun getUserSubscriptions(): UserSubscriptions

    @Throws(IOException::class, BasemapError::class)
    fun getSubscriptionTypes(): SubscriptionPlanTypes

    fun getPhoto(id: Long, listener: Listener)

    @Throws(IOException::class, BasemapError::class)
    fun createSubscriptionPlan(userSubscriptionPlan: UserSubscriptionPlan): Observable<UserSubscriptionPlan>

    /**
     * Unlike the Listener-taking methods above, this one also returns an Observable, and its
     * listener may be null, so a caller can rely on the Observable alone.
     */
    fun createPhoto(image: ImageModel, listener: PhotoUploadListener?): Observable<ImageModel>

}
