/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Retrofit builds an implementation
 * at runtime that turns each method into one request: annotation paths resolve against the base
 * URL it was built with, @Query and @Path arguments are encoded into the URL, and @Body or @Part
 * arguments go through the registered converters. Methods returning Call are run by the caller
 * with execute or enqueue. Methods returning Observable need an RxJava call adapter on the
 * Retrofit instance and start the request only when subscribed. Nothing here keeps state, and many
 * endpoints come in pairs or groups that share one path but differ in return type, parsing or
 * which optional query keys they send.
 */
package com.mobile.basemap.api.interfaces

import com.mobile.basemap.EmailsPostBody
import com.mobile.basemap.FeatureInfoFormattingRule
import com.mobile.basemap.OfflineCache
import com.mobile.basemap.OfflineCacheChangesResponse
import com.mobile.basemap.OfflineCacheRequest
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.LayerFilter
import com.mobile.basemap.api.responses.ActivityLogComments
import com.mobile.basemap.api.responses.ActivityLogLikes
import com.mobile.basemap.api.responses.ActivityLogResponse
import com.mobile.basemap.api.responses.BlockedUser
import com.mobile.basemap.api.responses.Comment
import com.mobile.basemap.api.responses.CreatePhotoResponse
import com.mobile.basemap.api.responses.DeviceStatus
import com.mobile.basemap.api.responses.Geocode
import com.mobile.basemap.api.responses.HuntTypes
import com.mobile.basemap.api.responses.ProfileResponse
import com.mobile.basemap.api.responses.SpeciesType
import com.mobile.basemap.api.responses.Trap
import com.mobile.basemap.api.token.AccessToken
import com.mobile.basemap.datamodel.BaseMapDeepLink
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.BaseMapWhoFollowsMe
import com.mobile.basemap.datamodel.BaseMapWhoIAmFollowing
import com.mobile.basemap.datamodel.BaseMapWhoIFollowAndWhoFollowsMe
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.BasemapSearchResult
import com.mobile.basemap.datamodel.ChangesResponse
import com.mobile.basemap.datamodel.FcmLocationMessage
import com.mobile.basemap.datamodel.GearDrop
import com.mobile.basemap.datamodel.GearDropMarkerModel
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.GearDropRank
import com.mobile.basemap.datamodel.GearDropStreak
import com.mobile.basemap.datamodel.HuntType
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.JournalNotificationResult
import com.mobile.basemap.datamodel.LayerFeatureBody
import com.mobile.basemap.datamodel.LayerNode
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.datamodel.MarkerGroup
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.ServerSettings
import com.mobile.basemap.datamodel.Species
import com.mobile.basemap.datamodel.State
import com.mobile.basemap.datamodel.TermsOfUse
import com.mobile.basemap.datamodel.UserDevice
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.UserSetting
import com.mobile.basemap.datamodel.UserSubscriptionPlan
import com.mobile.basemap.datamodel.Vendor
import com.mobile.basemap.datamodel.Weapon
import com.mobile.basemap.datamodel.WindCast
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlan
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanFeature
import com.mobile.basemap.datamodel.weather.Celestial
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.datamodel.weather.WeatherObservation
import com.mobile.basemap.firebase.BaseMapLocation
import com.mobile.basemap.firebase.FireBaseNotification
import com.mobile.basemap.libs.api.LayerFeatureResponse
import com.mobile.basemap.libs.maps.tiles.CacheableLayer
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.tasks.FcmPostBody

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * These are version prefixes for relative paths. The annotation paths below spell the same strings
 * out literally, so changing a constant here moves no endpoint in this interface.
 */
const val VERSION_1 = "api/v1.0"
const val VERSION_2 = "api/v2.0"
const val VERSION_3 = "api/v3.0"
/**
 * Aliases the first version, so VERSION_DEFAULT resolves to "api/v1.0". Because it is const, it
 * can be inlined into other compile-time constants and annotation arguments.
 */
const val VERSION_DEFAULT = VERSION_1

/**
 * Retrofit interface for basemap service.
 */
interface IBaseMapService {
    /**
     * The flag is written as the query text "true" or "false". The profile becomes the request
     * body through the registered converter, and the reply is parsed as ProfileResponse.
     */
    @POST("api/v1.0/auth/AmpAuth")
    fun ampAuth(@Body profile: UserProfile, @Query("createUserOnAuthFailure") createUserOnAuthFailure: Boolean): Call<ProfileResponse>

    /**
     * Authenticates using the device information.
     * @param profile the device's user profile
     * @return the user profile and token
     */
    @POST("api/v1.0/auth/DeviceAuth")
    fun deviceAuthenticate(@Body profile: UserProfile): Call<ProfileResponse>

    /**
     * Posts the nested PostBody rather than a full UserProfile. The reply is converted straight
     * into UserProfile rather than ProfileResponse, and the Google variant below follows the same
     * shape with PostGoogleBody.
     */
    @POST("api/v1.0/auth/FbAuth")
    fun authFacebook(@Body profile: UserProfile.PostBody, @Query("createUserOnAuthFailure") createUserOnAuthFailure: Boolean): Call<UserProfile>

    @POST("api/v1.0/auth/GoogleAuth")
    fun authGoogle(@Body profile: UserProfile.PostGoogleBody, @Query("createUserOnAuthFailure") createUserOnAuthFailure: Boolean): Call<UserProfile>

    @POST("api/v1.0/auth/auth")
    fun authenticate(@Body profile: UserProfile): Call<ProfileResponse>

    @POST("api/v1.0/user/create")
    fun register(@Body profile: UserProfile): Call<ProfileResponse>

    /**
     * The three UserRegister calls return the raw ResponseBody. No converter parses the reply, so
     * the caller reads the body and has to close it.
     */
    @POST("api/v1.0/UserRegister/FbAuth")
    fun registerFbUser(@Body profile: UserProfile.PostBody): Call<ResponseBody>

    @POST("api/v1.0/UserRegister/GoogleAuth")
    fun registerGoogleUser(@Body profile: UserProfile.PostGoogleBody): Call<ResponseBody>

    @POST("api/v1.0/UserRegister/Auth")
    fun registerUser(@Body profile: UserProfile): Call<ResponseBody>

    /**
     * Sends the same PUT to user/update as updateUser, but returns a Call instead of an
     * Observable; both parse ProfileResponse.
     */
    @Deprecated("use {@link #updateUserOld(UserProfile)}")
    @PUT("api/v1.0/user/update")
    fun updateUserOld(@Body profile: UserProfile): Call<ProfileResponse>

    @PUT("api/v1.0/user/update")
    fun updateUser(@Body profile: UserProfile): Observable<ProfileResponse>

    /**
     * Sends no path, query or body data; the reply comes back unparsed.
     */
    @DELETE("api/v1.0/User/Kill")
    fun deleteUserAccount(): Call<ResponseBody>

    /**
     * When text is null, Retrofit leaves the search key out entirely, so the request reaches
     * user/search with no filter.
     */
    @GET("api/v1.0/user/search")
    fun search(@Query("search") text: String?): Call<ArrayList<BaseMapUser>>

    /**
     * Uses the same endpoint as search with paging keys added. For example, page 2 and pageSize 20
     * give user/search?search=...&page=2&pageSize=20, and the items are parsed as
     * BasemapSearchResult instead of BaseMapUser.
     */
    @GET("api/v1.0/user/search")
    fun searchPage(@Query("search") text: String?, @Query("page") page: Int, @Query("pageSize") pageSize: Int): Call<ArrayList<BasemapSearchResult>>

    @POST("api/v1.0/FriendList/Search")
    fun checkBaseMapUsers(@Body emails: EmailsPostBody?): Call<ArrayList<BaseMapUser>>

    /**
     * Get the profile for the user
     * @return the profile for the user
     */
    @GET("api/v1.0/user/get/")
    fun getUser(): Call<ProfileResponse>

    @GET("api/v1.0/User/LoginType/{email}")
    fun getLoginType(@Path("email") email: String): Call<ResponseBody>

    /**
     * A null userName leaves the key out of the URL, so no name is sent at all.
     */
    @GET("api/v1.0/Password/Get")
    fun forgotPassword(@Query("userName") userName: String?): Call<ResponseBody>

    /**
     * Posts a BaseMapLocation body to location/share. startLocationSharing posts the same type to
     * a different path.
     */
    @POST("api/v1.0/location/share")
    fun locationShare(@Body baseMapLocation: BaseMapLocation): Call<ResponseBody>

    /**
     * Posts the messaging token body and parses the reply into a UserDevice rather than discarding
     * it.
     */
    @POST("api/v1.0/FireBase/token")
    fun updateFcmToken(@Body fcmPostBody: FcmPostBody): Call<UserDevice>

    @GET("api/v1.0/MarkerGroup/Get?folder=small75")
    fun getGroupedMarkerTypes(): Call<ArrayList<MarkerGroup>>

    /**
     * This path has no api version segment, so it resolves directly under the base URL. Its
     * activity and folder query values are fixed in the annotation.
     */
    @GET("MarkerType/get?activity=1&folder=small75")
    fun getMarkerTypes(): Call<List<MarkerType>>

    @POST("api/v1.0/FireBase/location")
    fun sendFcm(@Body fcmLocationMessage: FcmLocationMessage?): Call<ResponseBody>

    @POST("api/v1.0/notification/send")
    fun sendFireBaseNotification(@Body fireBaseNotification: FireBaseNotification): Call<ResponseBody>

    /**
     * Every argument becomes a query key even though this is a POST, so no body parameter is sent.
     * Doubles use their string form, so latitude 44.97 becomes latitude=44.97.
     */
    @POST("api/v1.0/location/AddShare")
    fun startLocationShare(@Query("friendId") userId: Long, @Query("latitude") latitude: Double, @Query("longitude") longitude: Double): Call<ResponseBody>

    /**
     * Retrofit expands a List query value into one repeated key per element. For example,
     * ["3","8"] gives friendIds=3&friendIds=8, and an empty list sends no friendIds key.
     */
    @POST("api/v1.0/location/addshares")
    fun startLocationShares(@Query("friendIds") userIds: List<String>, @Query("latitude") latitude: Double, @Query("longitude") longitude: Double): Call<ResponseBody>

    @POST("api/v1.0/location/StartLocationSharing")
    fun startLocationSharing(@Body baseMapLocation: BaseMapLocation): Call<ResponseBody>

    /**
     * Sends the single friend id as the friendId query key on a DELETE with no body.
     */
    @DELETE("api/v1.0/location/RemoveShare")
    fun removeLocationShare(@Query("friendId") userId: Long): Call<ResponseBody>

    /**
     * Uses the same repeated-key expansion as startLocationShares, here on a DELETE.
     */
    @DELETE("api/v1.0/location/removeshares")
    fun removeLocationSharing(@Query("friendIds") userIds: List<String>): Call<ResponseBody>

    /**
     * Takes no arguments and carries no body. It is the stop counterpart of startLocationSharing
     * on the same location controller.
     */
    @POST("api/v1.0/location/StopLocationSharing")
    fun stopLocationSharing(): Call<ResponseBody>

    /**
     * followUnparsed and follow send the same POST with the id as a query key. The first hands
     * back the raw body; the second converts it into BaseMapUser, so only the second emits an
     * error when the reply cannot be parsed.
     */
    @POST("api/v3.0/UserFollowing/Follow")
    fun followUnparsed(@Query("followUserId") userId: Long): Observable<ResponseBody>

    @POST("api/v3.0/UserFollowing/Follow")
    fun follow(@Query("followUserId") userId: Long): Observable<BaseMapUser>

    /**
     * The reply is converted into a single Int value.
     */
    @POST("api/v1.0/ActivityFollowing/Follow")
    fun followActivity(@Query("activityId") activityId: Long): Observable<Int>

    /**
     * Here the id is placed in the path, unlike follow, which sends it as a query key. As before,
     * the Unparsed and plain versions differ only in conversion.
     */
    @DELETE("api/v3.0/UserFollowing/Unfollow/{followUserId}")
    fun unfollowUnparsed(@Path("followUserId") followUserId: Long): Observable<ResponseBody>

    @DELETE("api/v3.0/UserFollowing/Unfollow/{followUserId}")
    fun unfollow(@Path("followUserId") followUserId: Long): Observable<BaseMapUser>

    @DELETE("api/v1.0/ActivityFollowing/Unfollow/{activityId}")
    fun unfollowActivity(@Path("activityId") activityId: Long): Observable<Int>

    @PUT("api/v3.0/UserFollowing/UnfollowMultiple")
    fun unfollowMultiple(@Body people: List<Long>): Observable<ResponseBody>

    /**
     * Setting hasBody = true is what lets this DELETE carry the list of activity ids as its body.
     */
    @HTTP(method = "DELETE", path = "api/v1.0/ActivityFollowing/UnfollowMultiple", hasBody = true)
    fun unfollowMultipleActivities(@Body activities: List<Int>): Observable<ResponseBody>

    @POST("api/v3.0/UserFollowing/FollowMultiple")
    fun followMultiple(@Body followUserIds: List<Long>?): Observable<ResponseBody>

    @POST("api/v1.0/ActivityFollowing/FollowMultiple")
    fun followMultipleActivities(@Body activities: List<Int>): Observable<ResponseBody>

    /**
     * Returns both directions of the follow relation in one object from GetAll.
     */
    @GET("api/v3.0/UserFollowing/GetAll")
    fun getAll(): Observable<BaseMapWhoIFollowAndWhoFollowsMe>

    /**
     * UserFollowing/Get has six overloads: with or without userId, crossed with no cursor, a
     * before pair or an after pair. Retrofit sends only the keys an overload declares, so the
     * chosen overload decides which cursor keys appear.
     */
    @GET("api/v3.0/UserFollowing/Get")
    fun getFollowing(): Observable<BaseMapWhoIAmFollowing>

    @GET("api/v3.0/UserFollowing/Get")
    fun getFollowing(@Query("userId") userId: Long): Observable<BaseMapWhoIAmFollowing>

    /**
     * beforePosition and beforeId are sent together as two query keys, for example
     * beforePosition=abc&beforeId=42. getNextFollowing uses the after keys instead.
     */
    @GET("api/v3.0/UserFollowing/Get")
    fun getTopFollowing(@Query("beforePosition") beforePosition: String, @Query("beforeId") beforeId: Int): Observable<BaseMapWhoIAmFollowing>

    @GET("api/v3.0/UserFollowing/Get")
    fun getTopFollowing(@Query("userId") userId: Long, @Query("beforePosition") beforePosition: String, @Query("beforeId") beforeId: Int): Observable<BaseMapWhoIAmFollowing>

    @GET("api/v3.0/UserFollowing/Get")
    fun getNextFollowing(@Query("afterPosition") afterPosition: String, @Query("afterId") afterId: Int): Observable<BaseMapWhoIAmFollowing>

    @GET("api/v3.0/UserFollowing/Get")
    fun getNextFollowing(@Query("userId") userId: Long, @Query("afterPosition") afterPosition: String, @Query("afterId") afterId: Int): Observable<BaseMapWhoIAmFollowing>

    /**
     * The Call and Observable versions hit the same follower list, and locationSharing is always
     * sent as true or false.
     */
    @GET("api/v3.0/UserFollowing/GetAllFollowers")
    fun getAllFollowers(@Query("locationSharing")locationSharing:Boolean): Call<ArrayList<BaseMapUser>>
    @GET("api/v3.0/UserFollowing/GetAllFollowers")
    fun getAllFollowersObservable(@Query("locationSharing") locationSharing: Boolean): Observable<ArrayList<BaseMapUser>>

    /**
     * The follower paging overloads mirror the following ones: an optional userId plus either the
     * before pair or the after pair of keys.
     */
    @GET("api/v3.0/UserFollowing/GetFollowers")
    fun getFollowers(): Observable<BaseMapWhoFollowsMe>

    @GET("api/v3.0/UserFollowing/GetFollowers")
    fun getFollowers(@Query("userId") userId: Long): Observable<BaseMapWhoFollowsMe>

    @GET("api/v3.0/UserFollowing/GetFollowers")
    fun getTopFollowers(@Query("beforePosition") beforePosition: String, @Query("beforeId") beforeId: Int): Observable<BaseMapWhoFollowsMe>

    @GET("api/v3.0/UserFollowing/GetFollowers")
    fun getTopFollowers(@Query("userId") userId: Long, @Query("beforePosition") beforePosition: String, @Query("beforeId") beforeId: Int): Observable<BaseMapWhoFollowsMe>

    @GET("api/v3.0/UserFollowing/GetFollowers")
    fun getNextFollowers(@Query("afterPosition") afterPosition: String, @Query("afterId") afterId: Int): Observable<BaseMapWhoFollowsMe>

    @GET("api/v3.0/UserFollowing/GetFollowers")
    fun getNextFollowers(@Query("userId") userId: Long, @Query("afterPosition") afterPosition: String, @Query("afterId") afterId: Int): Observable<BaseMapWhoFollowsMe>

    /**
     * asOfDate and markerTypeFolder are nullable and are left out of the URL when null, while
     * activityId is a required String. The paging variant below adds page and pageSize to the same
     * endpoint.
     */
    @GET("api/v1.0/Changes/Get")
    fun getChanges(@Query("asOfDate") asOfDate: String?, @Query("activityId") activityId: String, @Query("markerTypeFolder") markerTypeFolder: String?): Call<ChangesResponse>

    @GET("api/v1.0/Changes/Get")
    fun getChangesWithPaging(@Query("page") page: Int, @Query("pageSize") pageSize: Int,
                             @Query("asOfDate") asOfDate: String?, @Query("activityId") activityId: String, @Query("markerTypeFolder") markerTypeFolder: String?): Call<ChangesResponse>

    /**
     * Create and update for map boundaries send MapBoundary.PostBody. Create parses a MapBoundary,
     * while update parses the PostBody type back.
     */
    @POST("api/v1.0/MapBoundary/Create")
    fun postMapBoundary(@Body postBody: MapBoundary.PostBody?): Observable<MapBoundary>

    /**
     * Measurement create and update both parse the reply back into a Measurement.
     */
    @POST("api/v1.0/Measurement/Create")
    fun postMeasurement(@Body measurement: Measurement?): Observable<Measurement>
    @DELETE("api/v1.0/Measurement/Delete/{remoteId}")
    fun deleteMeasurement(@Path("remoteId") remoteId: Long): Call<ResponseBody>
    @PUT("api/v1.0/Measurement/Update")
    fun updateMeasurement(@Body measurement: Measurement?): Observable<Measurement>
    @GET("api/v1.0/MapBoundary/Get")
    fun getAllMapBoundaries(@Query("activityId") activityId: String?): Call<ArrayList<MapBoundary>>

    @DELETE("api/v1.0/MapBoundary/Delete/{mapBoundaryId}")
    fun deleteMapBoundary(@Path("mapBoundaryId") mapBoundaryId: String?): Call<ResponseBody>

    @PUT("api/v1.0/MapBoundary/Update")
    fun updateMapBoundary(@Body postBody: MapBoundary.PostBody?): Observable<MapBoundary.PostBody>

    /**
     * Create and update both send ActivityLogPostBody and parse the reply as ActivityLog.
     */
    @POST("api/v1.0/ActivityLog/Create")
    fun createActivityLog(@Body activityLogPostBody: ActivityLog.ActivityLogPostBody?): Observable<ActivityLog>

    @PUT("api/v1.0/ActivityLog/Update")
    fun updateActivityLog(@Body activityLog: ActivityLog.ActivityLogPostBody?): Observable<ActivityLog>

    /**
     * ActivityLog/Get comes in three shapes: a first page, a page before a cursor and a page after
     * a cursor. includeGeoJson is always sent.
     */
    @GET("api/v1.0/ActivityLog/Get")
    fun getActivityLogs(@Query("userId") userId: String, @Query("includeGeoJson") includeGeoJson: Boolean): Observable<ActivityLogResponse>

    @GET("api/v1.0/ActivityLog/Get")
    fun getActivityLogs(@Query("userId") userId: String, @Query("beforeCursor") cursorBefore: String, @Query("includeGeoJson") includeGeoJson: Boolean): Observable<ActivityLogResponse>

    /**
     * The parameter is named cursorBefore, but its value goes out under the afterCursor key. That
     * key is what separates this call from the before-cursor overload.
     */
    @GET("api/v1.0/ActivityLog/Get")
    fun getNextActivityLog(@Query("userId") userId: String, @Query("afterCursor") cursorBefore: String, @Query("includeGeoJson") includeGeoJson: Boolean): Observable<ActivityLogResponse>

    /**
     * The whole value fills one path slot and is encoded, so slashes inside it are escaped rather
     * than adding path segments.
     */
    @GET("api/v1.0/GeoJson/Get/{geoJsonUrl}")
    fun getGeoJson(@Path("geoJsonUrl") geoJsonUrl: String?): Observable<ResponseBody>

    /**
     * Likes are paged like comments: no cursor, beforeCursor for top pages or afterCursor for next
     * pages, always together with activityLogId.
     */
    @GET("api/v1.0/ActivityLogLike/Get")
    fun getLikes(@Query("activityLogId") activityLogId: Int): Observable<ActivityLogLikes>

    @GET("api/v1.0/ActivityLogLike/Get")
    fun getTopLikes(@Query("activityLogId") activityLogId: Int, @Query("beforeCursor") cursorBefore: String): Observable<ActivityLogLikes>

    @GET("api/v1.0/ActivityLogLike/Get")
    fun getNextLikes(@Query("activityLogId") activityLogId: Int, @Query("afterCursor") cursorAfter: String): Observable<ActivityLogLikes>

    /**
     * Liking sends the id as a query key on a POST, while unliking places it in the path of a
     * DELETE.
     */
    @POST("api/v1.0/ActivityLogLike/Create")
    fun likePost(@Query("activityLogId") activityLogId: Int): Observable<ResponseBody>

    @DELETE("api/v1.0/ActivityLogLike/Delete/{activityLogId}")
    fun deleteLike(@Path("activityLogId") activityLogId: Int): Observable<ResponseBody>

    @POST("api/v1.0/ActivityLogCommentLike/Create")
    fun commentLikePost(@Query("commentId") commentId: Int): Observable<ResponseBody>

    /**
     * The activity log id goes in the path and the comment id as a query key on the same DELETE.
     */
    @DELETE("api/v1.0/ActivityLogCommentLike/Delete/{activityLogId}")
    fun deleteCommentLike(@Path("activityLogId") activityLogId: Int,@Query("commentId")commentId: Int): Observable<ResponseBody>

    /**
     * Returns the raw body without conversion, unlike the activity log likes, which parse
     * ActivityLogLikes.
     */
    @GET("api/v1.0/ActivityLogCommentLike/Get")
    fun getCommentLikes(@Query("commentId") commentId: Int): Observable<ResponseBody>

    /**
     * Comments use the same cursor scheme as likes. The three overloads differ only in whether
     * beforeCursor or afterCursor is added.
     */
    @GET("api/v1.0/ActivityLogComment/Get")
    fun getComments(@Query("activityLogId") activityLogId: Int): Observable<ActivityLogComments>

    @GET("api/v1.0/ActivityLogComment/Get")
    fun getTopComments(@Query("activityLogId") activityLogId: Int, @Query("beforeCursor") beforeCursor: String): Observable<ActivityLogComments>

    @GET("api/v1.0/ActivityLogComment/Get")
    fun getNextComments(@Query("activityLogId") activityLogId: Int, @Query("afterCursor") cursorAfter: String): Observable<ActivityLogComments>

    /**
     * Reverse geocoding takes either coordinates as query keys or a zip code as a path segment;
     * both parse a Geocode.
     */
    @GET("api/v1.0/ReverseGeocode/Get")
    fun getCurrentLocation(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double): Observable<Geocode>

    @GET("api/v1.0/ReverseGeocode/Get/{zipCode}")
    fun getCurrentLocationFromZipcode(@Path("zipCode") zipCode: String?): Observable<Geocode>

    /**
     * All four values are sent as query keys on the POST. A null orderId is left out, while
     * expiryDate is always sent.
     */
    @POST("api/v1.0/Google/Create")
    fun createUserSubscription(@Query("subscriptionPlanId") subscriptionPlanId: Int,
                               @Query("subscriptionPlanDurationId") subscriptionPlanDuration: Int,
                               @Query("orderId") orderId: String?,
                               @Query("expDate") expiryDate: String): Observable<UserSubscriptionPlan>

    @GET("api/v1.0/UserSubscription/Get")
    fun getUserSubscription(): Call<List<UserSubscriptionPlan>>

    @GET("api/v1.0/terms/get")
    fun getTermsOfUse(): Call<TermsOfUse>

    /**
     * Both calls share one endpoint; getAllTrapTypes adds huntTypeId as a filter key and
     * getAllTraps sends none.
     */
    @GET("api/v1.0/ActivityLogWeapon/Get")
    fun getAllTrapTypes(@Query("huntTypeId") huntTypeId: Int): Observable<List<Trap>>

    @GET("api/v1.0/ActivityLogWeapon/Get")
    fun getAllTraps(): Observable<List<Trap>>

    /**
     * Both ActivityLogSpecies methods share one path; getAllSpeciesTypes narrows by huntTypeId.
     */
    @GET("api/v1.0/ActivityLogHuntType/Get")
    fun getAllHuntTypes(): Observable<List<HuntTypes>>

    @GET("api/v1.0/ActivityLogSpecies/Get")
    fun getAllSpecies(): Observable<List<SpeciesType>>

    @GET("api/v1.0/ActivityLogSpecies/Get")
    fun getAllSpeciesTypes(@Query("huntTypeId") huntTypeId: Int): Observable<List<SpeciesType>>

    /**
     * Weather/Get has four variants: Observable or Call, each with and without a date key. A null
     * city or zip is omitted, while latitude, longitude and days are always sent.
     */
    @GET("api/v1.0/Weather/Get")
    fun getWeatherForLocation(@Query("city") city: String?,@Query("zip") zip: String?, @Query("latitude") latitude: Double, @Query("longitude") longitude: Double,
                              @Query("days") days: Int): Observable<WeatherObservation>

    @GET("api/v1.0/Weather/Get")
    fun getWeatherForLocation(@Query("city") city: String?,@Query("zip") zip: String?, @Query("latitude") latitude: Double, @Query("longitude") longitude: Double,
                              @Query("days") days: Int, @Query("date") date: String): Observable<WeatherObservation>

    @GET("api/v1.0/Weather/Get")
    fun getWeatherForLocationCall(@Query("city") city: String?,@Query("zip") zip: String?, @Query("latitude") latitude: Double, @Query("longitude") longitude: Double,
                              @Query("days") days: Int): Call<WeatherObservation>

    @GET("api/v1.0/Weather/Get")
    fun getWeatherForLocationCall(@Query("city") city: String?,@Query("zip") zip: String?, @Query("latitude") latitude: Double, @Query("longitude") longitude: Double,
                              @Query("days") days: Int, @Query("date") date: String): Call<WeatherObservation>

    /**
     * Uses the same Weather/Get path but sends hours instead of days and no city or zip.
     */
    @GET("api/v1.0/Weather/Get")
    fun getHourlyWeatherForLocation(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double,
                                    @Query("hours") hours: Int): Observable<WeatherObservation>

    /**
     * The GetAll variants repeat the Observable/Call and with/without date split of Weather/Get,
     * and parse WeatherFullInfo.
     */
    @GET("api/v1.0/Weather/GetAll")
    fun getWeatherAllForLocation(@Query("city") city: String?,@Query("zip") zip: String?, @Query("latitude") latitude: Double, @Query("longitude") longitude: Double): Observable<WeatherFullInfo>

    @GET("api/v1.0/Weather/GetAll")
    fun getWeatherAllForLocation(@Query("city") city: String?,@Query("zip") zip: String?, @Query("latitude") latitude: Double, @Query("longitude") longitude: Double, @Query("date") date: String): Observable<WeatherFullInfo>

    @GET("api/v1.0/Weather/GetAll")
    fun getWeatherAllForLocationCall(@Query("city") city: String?,@Query("zip") zip: String?, @Query("latitude") latitude: Double, @Query("longitude") longitude: Double): Call<WeatherFullInfo>

    @GET("api/v1.0/Weather/GetAll")
    fun getWeatherAllForLocationCall(@Query("city") city: String?,@Query("zip") zip: String?, @Query("latitude") latitude: Double, @Query("longitude") longitude: Double, @Query("date") date: String): Call<WeatherFullInfo>

    /**
     * The sidebar call takes only coordinates and parses the same WeatherObservation type as
     * Weather/Get.
     */
    @GET("api/v1.0/Weather/GetSidebar")
    fun getWeatherSidebar(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double): Observable<WeatherObservation>

    /**
     * A null date is left out of the URL, while days is always sent.
     */
    @GET("api/v1.0/Celestial/Get")
    fun getCelestialForLocation(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double,
                                @Query("days") days: Int, @Query("date") date: String?): Observable<Celestial>

    /**
     * The parameter is named hours but is sent as days. Kotlin callers that omit it send days=7,
     * and the hourly calls below default to hours=24.
     */
    @GET("api/v1.0/Wind/GetDaily")
    fun getWindCastDailyCall(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double,
                         @Query("days") hours: Int = 7): Call<List<WindCast>>
    @GET("api/v1.0/Wind/GetDaily")
    fun getWindCastDaily(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double,
                         @Query("days") hours: Int = 7): Observable<List<WindCast>>
    /**
     * For the hourly wind calls, Kotlin callers that omit hours send hours=24; Java callers must
     * always pass it.
     */
    @GET("api/v1.0/Wind/GetHourly")
    fun getWindCastHourly(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double,
                          @Query("hours") hours: Int = 24): Observable<List<WindCast>>
    @GET("api/v1.0/Wind/GetHourly")
    fun getWindCastHourlyCall(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double,
                          @Query("hours") hours: Int = 24): Call<List<WindCast>>

    /**
     * The Long parameter is named activityId, yet it fills the photoId path slot.
     */
    @GET("api/v1.0/photo/get/{photoId}")
    fun getPhoto(@Path("photoId") activityId: Long): Call<CreatePhotoResponse>

    @Multipart
    @POST("api/v1.0/photo/upload")
    fun uploadPhotoSynchronous(@Part file: MultipartBody.Part, @Part("Photo") photo: ImageModel?): Call<CreatePhotoResponse>

    @Multipart
    @POST("api/v1.0/photo/upload")
    fun uploadPhoto(@Part file: MultipartBody.Part, @Part("Photo") photo: ImageModel?): Observable<ImageModel>

    @Multipart
    @POST("api/v1.0/photo/upload")
    fun uploadPhotoAsynchronous(@Part file: MultipartBody.Part, @Part("Photo") photo: ImageModel?): Observable<CreatePhotoResponse>

    /**
     * Both state lists hit state/get; this one returns a Call and is marked deprecated, while
     * getStates returns an Observable.
     */
    @GET("api/v1.0/state/get")
    @Deprecated("")
    fun getStatesOld(): Call<List<State>>

    /**
     * Coordinates are written into two path segments in their string form. For example, 44.9 and
     * -93.2 give state/Get/44.9/-93.2.
     */
    @GET("api/v1.0/state/Get/{latitude}/{longitude}")
    fun getStateByLatLng(@Path("latitude") latitude: Double, @Path("longitude") longitude: Double): Observable<State?>
    @GET("api/v1.0/state/get")
    fun getStates(): Observable<List<State>>

    /**
     * The elevation reply is converted into a single Int.
     */
    @GET("api/v1.0/Elevation/Get")
    fun getElevation(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double): Observable<Int>

    @GET("api/v1.0/SubscriptionPlan/get")
    fun getSubscriptionPlans(): Call<List<SubscriptionPlan>>

    @GET("api/v1.0/SubscriptionPlanFeature/get")
    fun getSubscriptionPlanFeatures(): Call<ArrayList<SubscriptionPlanFeature>>

    /**
     * The String body goes through whichever converter the Retrofit instance uses for String, so
     * the exact bytes sent depend on that converter.
     */
    @POST("api/v1.0/LogEntry/Log")
    fun log(@Body body: String): Observable<ResponseBody>

    @POST("api/v1.0/AppMessage/Click/{messageId}")
    fun onAppMessageClick(@Path("messageId") messageId: Int): Call<ResponseBody>

    /**
     * The level becomes the final path segment after LogEntry/Log, and the message string is the
     * body.
     */
    @POST("api/v1.0/LogEntry/Log/{logLevel}")
    fun logEntry(@Body body: String, @Path("logLevel") logLevel: String?): Call<ResponseBody>

    /**
     * includeChildren is always sent as true or false next to the node id in the path.
     */
    @GET("api/v1.0/Vendor/GetNode/{nodeId}")
    fun getVendorsForLayerNode(@Path("nodeId") nodeId: Int, @Query("includeChildren") includeChildren: Boolean): Observable<List<Vendor>>

    @GET("api/v1.0/Photo/Get/{imageId}")
    fun getImage(@Path("imageId") photoId: String?): Observable<ImageModel>

    @PUT("api/v1.0/photo/update")
    fun updatePhoto(@Body imageModel: ImageModel?): Observable<ImageModel>

    @GET("api/v1.0/FeatureInfoFields/get")
    fun getFeatureInfoFormattingRules(): Call<List<FeatureInfoFormattingRule>>

    @DELETE("api/v1.0/Photo/Delete/{remoteId}")
    fun deletePhoto(@Path("remoteId") remoteId: String?): Call<ResponseBody>

    @GET("api/v1.0/Species/get/")
    fun getSpecies(): Call<ArrayList<Species>>

    @GET("api/v1.0/Weapon/get/")
    fun getWeapons(): Call<ArrayList<Weapon>>

    @GET("api/v1.0/HuntType/get/")
    fun getHuntTypes(): Call<ArrayList<HuntType>>

    @POST("api/v1.0/Marker/Create")
    fun createMarker(@Body markerModel: MarkerModel?): Observable<MarkerModel>

    @PUT("api/v1.0/Marker/Update")
    fun updateMarker(@Body markerModel: MarkerModel?): Observable<MarkerModel>

    @DELETE("api/v1.0/Marker/Delete/{remoteId}")
    fun deleteMarker(@Path("remoteId") remoteId: Long): Call<ResponseBody>

    @GET("api/v1.0/UserSetting/Get")
    fun getUserSettings(): Observable<ArrayList<UserSetting>>

    /**
     * The id fills the settingId path slot and the value goes as a query key, even though the
     * parameters are named layerId and status. Create uses POST and update uses PUT with otherwise
     * matching shapes.
     */
    @POST("api/v1.0/UserSetting/Create/{settingId}")
    fun createSettings(@Path("settingId") layerId: Long, @Query("value") status: String): Observable<UserSetting>

    @PUT("api/v1.0/UserSetting/Update/{settingId}")
    fun updateSettings(@Path("settingId") layerId: Long, @Query("value") status: String): Observable<UserSetting>

    @GET
    @Streaming
    fun downloadCacheZipFile(@Url fileUrl: String?): Call<ResponseBody>

    @POST("api/v1.0/OfflineCache/Create")
    fun createOfflineCache(@Body requestModel: OfflineCacheRequest): Observable<OfflineCache>

    /**
     * The cached area is fetched by numeric id and returned as a Call; create and update return
     * Observables instead.
     */
    @GET("api/v1.0/OfflineCache/Get/{offlineCacheId}")
    fun getOfflineCache(@Path("offlineCacheId") remoteId: Long): Call<OfflineCache>

    /**
     * A null page or pageSize is omitted from the query, while asOfDate is always sent.
     */
    @GET("api/v1.0/OfflineCache/Changes")
    fun getOfflineCacheChanges(@Query("asOfDate") asOfDate: String, @Query("page") page: Int?, @Query("pageSize") pageSize: Int?): Call<OfflineCacheChangesResponse>

    /**
     * The cache id goes in the path and the new request model in the body of the PUT.
     */
    @PUT("api/v1.0/OfflineCache/Update/{cacheId}")
    fun updateOfflineCache(@Path("cacheId") remoteId: Long, @Body offlineCacheRequest: OfflineCacheRequest): Observable<OfflineCache>

    @DELETE("api/v1.0/OfflineCache/Delete/{offlineCacheId}")
    fun deleteOfflineCache(@Path("offlineCacheId") offlineCacheId: Long): Call<ResponseBody>

    /**
     * Layers are fetched with a POST so the filter can travel as a body rather than as query keys.
     */
    @POST("api/v1.0/layer/filter")
    fun getLayers(@Body layerFilter: LayerFilter?): Call<List<CacheableLayer>>

    @POST("api/v1.0/featureinfo/get")
    fun getLayerFeaturesNearby(@Body postBody: ArrayList<LayerFeatureBody?>?, @Query("zoomLevel") zoomLevel: Int): Call<ArrayList<LayerFeatureResponse>>

    @GET
    fun getLayerFeaturesNearby(@Url url: String?): Call<LayerFeatureResponse>

    @POST("api/v1.0/featureinfo/get")
    fun getLayerFeaturesNearbyObservable(@Body postBody: ArrayList<LayerFeatureBody?>?, @Query("zoomLevel") zoomLevel: Int): Observable<List<LayerFeatureResponse?>>

    @GET("api/v1.0/DeepLink/Get/{key}")
    fun getDeepLink(@Path("key") key: String?): Observable<BaseMapDeepLink>

    @HTTP(method = "DELETE", path = "api/v1.0/Trial/Cancel", hasBody = true)
    fun cancelTrial(): Observable<ResponseBody>

    @POST("api/v1.0/Trial/Add")
    fun addTrial(): Call<ResponseBody>

    /**
     * A null deviceId leaves the key out of the URL.
     */
    @GET("api/v1.0/Trial/GetDeviceStatus")
    fun getDeviceStatus(@Query("deviceId") deviceId: String?): Observable<DeviceStatus>

    @GET("api/v1.0/Trial/GetStatus")
    fun getFreeTrialStatus(): Observable<Int>

    /**
     * The layer id fills the path, and bbox is a required query string.
     */
    @GET("api/v1.0/ShapeFile/get/{layerId}")
    fun downloadFileDynamicUrl(@Path("layerId") layerId: String?, @Query("bbox") bbox: String): Call<ResponseBody>

    /**
     * getLayer and getLayerNew request the same resource and parse a Layer; they differ only in
     * Call versus Observable.
     */
    @GET("api/v3.0/Layer/Get/{id}")
    fun getLayer(@Path("id") id: String?): Call<Layer>

    @GET("api/v3.0/Layer/Get/{id}")
    fun getLayerNew(@Path("id") id: String?): Observable<Layer>

    /**
     * The style template is parsed into a generic Map instead of a typed model, leaving the caller
     * to walk nested keys.
     */
    @GET("api/v3.0/layer/StyleTemplate/{layerId}")
    fun getLayerStyle(@Path("layerId") layerId: String?): Call<Map<Any, Any>>

    /**
     * The image name fills the path before the fixed .png suffix, so imageName icon gives
     * sprites/icon.png. The reply is raw bytes.
     */
    @GET("api/v3.0/layer/sprites/{imageName}.png")
    fun downloadVectorStylesImage(@Path("imageName") imageName: String?): Call<ResponseBody>

    @GET("api/v3.0/layer/sprites/sprite.json")
    fun getVectorStylesSprites(): Call<Map<Any, Any>>

    /**
     * parentNodeId and levels are both always sent as query keys; the reply is parsed into a
     * single LayerNode.
     */
    @GET("api/v3.0/layer/Get")
    fun getLayerNodes(@Query("parentNodeId") parentNodeId: Int, @Query("levels") levels: Int)
            : Call<LayerNode>

    /**
     * Three methods hit GearDrop/get and differ in parse target and delivery: GearDropModel as an
     * Observable, GearDrop as a Call and GearDropModel as a Call.
     */
    @GET("api/v2.0/GearDrop/get")
    fun getGearDropModelObservable(): Observable<GearDropModel>

    @GET("api/v2.0/GearDrop/get")
    fun getGearDrop(): Call<GearDrop>

    @GET("api/v2.0/GearDrop/get")
    fun getGearDropModel(): Call<GearDropModel>

    /**
     * Both unlock calls carry two ids as path segments and no body, and return the raw reply.
     */
    @POST("api/v2.0/GearDropContestMarker/Unlock/{gearDropId}/{gearDropContestMarkerId}")
    fun unlockGearDropContestMarker(
        @Path("gearDropId") gearDropId: Int,
        @Path("gearDropContestMarkerId") contestMarkerId: Int
    ): Observable<ResponseBody>

    @POST("api/v2.0/GearDropHint/Unlock/{gearDropId}/{gearDropContestMarkerId}")
    fun unlockGearDropHint(
        @Path("gearDropId") gearDropId: Int,
        @Path("gearDropContestMarkerId") contestMarkerId: Int
    ): Observable<ResponseBody>

    /**
     * refer and permanentlyUnlockContestMarkerType send the same code and lockType query keys to
     * different UserReferral paths.
     */
    @POST("api/v1.0/UserReferral/Refer")
    fun refer(@Query("code") referrerId: String, @Query("lockType") lockType: Int): Observable<ResponseBody>

    @POST("api/v1.0/UserReferral/SignUp")
    fun permanentlyUnlockContestMarkerType(@Query("code") referrerId: String, @Query("lockType") lockType: Int): Observable<ResponseBody>

    @GET("api/v2.0/GearDrop/GetRank")
    fun getGearDropRank(@Query("gearDropId") gearDropId: Int, @Query("winnerCount") winnerCount: Int): Observable<List<GearDropRank>>

    /**
     * The reply is parsed into Any, so its concrete type depends on the converter and the returned
     * JSON.
     */
    @GET("api/v2.0/GearDrop/GetRankPercentage")
    fun getGearDropRankPercentage(@Query("gearDropId") gearDropId: Int): Observable<Any>

    /**
     * count and page are always sent as query keys on GetPast.
     */
    @GET("api/v2.0/GearDrop/GetPast")
    fun getPastDrops(@Query("count") count: Int, @Query("page") page: Int): Observable<List<GearDropModel>>

    @GET("api/v2.0/GearDropStreak/Get")
    fun getGearDropStreak(): Observable<GearDropStreak>

    /**
     * The tag fills the key path slot, and the reply is a list of ServerSettings.
     */
    @GET("api/v1.0/Settings/Get/{key}")
    fun getServerSettings(@Path("key") tag: String): Call<List<ServerSettings>>
    /**
     * Wrapping the body in Response makes the Observable emit for any HTTP status instead of
     * failing on non-2xx codes. The caller has to check the status itself, and only transport
     * failures arrive as errors.
     */
    @GET("api/v1.0/Parcel/Search")
    fun getBasemapLandowners(@Query("ownerName") ownerName: String,
                             @Query("latitude") latitude:Double, @Query("longitude") longitude:Double,@Query("ownerState") ownerState:String,
                             @Query("limit") limit:Int): Observable<Response<ResponseBody>>
    /**
     * Returns the parcel geometry as an unparsed body for the numeric gid in the path.
     */
    @GET("api/v1.0/Parcel/Get/{gid}")
    fun getParcelGeometry(@Path("gid") gid: Int): Observable<ResponseBody>

    /**
     * Gear drop markers are listed as a Call, while create and update return Observables that
     * parse the marker back.
     */
    @GET("api/v2.0/GearDropMarker/Get")
    fun getGearDropMarkers(): Call<List<GearDropMarkerModel>>

    @POST("api/v2.0/GearDropMarker/Create")
    fun createGearDropMarker(@Body markerModel: GearDropMarkerModel): Observable<GearDropMarkerModel>

    @PUT("api/v2.0/GearDropMarker/Update")
    fun updateGearDropMarker(@Body markerModel: GearDropMarkerModel): Observable<GearDropMarkerModel>

    @GET("api/v1.0/Activity/get")
    fun getActivities(): Observable<List<BasemapActivity>>

    @GET("api/v1.0/ActivityFollowing/Get")
    fun getActivitiesIAmFollowing(): Observable<List<BasemapActivity>>

    /**
     * Sends the temporary token as the PUT body through the String converter.
     */
    @PUT("api/v1.0/User/Merge")
    fun mergeUser(@Body tempToken: String): Observable<ResponseBody>

    /**
     * The refresh token is sent as a path segment of a GET. retrofit2.Call is written fully
     * qualified but is the same Call type used elsewhere.
     */
    @GET("api/v1.0/auth/refresh/{refreshToken}")
    fun refreshAccessTokens(@Path("refreshToken") refreshToken: String): retrofit2.Call<AccessToken>

    @DELETE("api/v1.0/ActivityLog/Delete/{activityLogId}")
    fun deletePost(@Path("activityLogId") activityLogId: Long): Observable<ResponseBody>

    /**
     * The list of reason strings is the body, and the post id is in the path; reportComment has
     * the same shape, with a parameter named activityLogId filling the commentId slot.
     */
    @POST("api/v1.0/HelpDesk/ReportPost/{activityLogId}")
    fun reportPost(@Path("activityLogId") activityLogId: Long, @Body reason: ArrayList<String>): Observable<ResponseBody>

    @POST("api/v1.0/HelpDesk/ReportComment/{commentId}")
    fun reportComment(@Path("commentId") activityLogId: Long, @Body reasons: ArrayList<String>): Observable<ResponseBody>

    /**
     * showPost and hidePost are body-less POSTs that differ only in their path.
     */
    @POST("api/v1.0/ActivityLog/ShowPost/{activityLogId}")
    fun showPost(@Path("activityLogId") activityLogId: Long): Observable<ResponseBody>

    @POST("api/v1.0/ActivityLog/HidePost/{activityLogId}")
    fun hidePost(@Path("activityLogId") activityLogId: Long): Observable<ResponseBody>

    /**
     * Blocking sends the Long id as the body of a POST, while unblocking places it in the path of
     * a DELETE.
     */
    @POST("api/v1.0/UserBlock/Create")
    fun blockUser(@Body blockedUser: Long): Observable<ResponseBody>

    @DELETE("api/v1.0/UserBlock/Delete/{blockedUserId}")
    fun unblockUser(@Path("blockedUserId") blockedUserId: Long): Observable<ResponseBody>

    @GET("api/v1.0/UserBlock/Get")
    fun getBlockedUsers(): Observable<BlockedUser?>

    /**
     * The path ends with a trailing slash and the call carries no parameters.
     */
    @DELETE("api/v1.0/Notification/DeleteAll/")
    fun deleteAllJournalNotifications(): Observable<ResponseBody>

    /**
     * Both cursors are non-null and always sent together as query keys.
     */
    @GET("api/v1.0/Notification/Get")
    fun getJournalNotifications(@Query("beforeCursor") beforeCursor: String, @Query("afterCursor") afterCursor: String): Observable<JournalNotificationResult>

    @GET("api/v3.0/UserFollowing/GetUser/{userId}")
    fun getUserFollowingUser(@Path("userId") userId: Long): Observable<BaseMapUser>

    //Vendor
    @GET("api/v1.0/VendorObject/Get/{vendorId}")
    fun getVendorObjects(@Path("vendorId") vendorId: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<ChangesResponse>

    /**
     * Comment update and create post typed bodies. Update returns the raw reply, while create
     * parses a Comment.
     */
    @PUT("api/v1.0/ActivityLogComment/Update")
    fun updateComment(@Body updateBody: Comment.CommentUpdateBody): Observable<ResponseBody>

    @DELETE("api/v1.0/ActivityLogComment/Delete/{commentId}")
    fun deleteComment(@Path("commentId") commentId: Long): Observable<ResponseBody>

    @POST("api/v1.0/ActivityLogComment/Create")
    fun createComment(@Body postBody: Comment.CommentPostBody): Observable<Comment>

    /**
     * showComment and hideComment take a parameter named activityLogId that fills the commentId
     * path slot.
     */
    @POST("api/v1.0/ActivityLogComment/ShowComment/{commentId}")
    fun showComment(@Path("commentId") activityLogId: Long): Observable<ResponseBody>

    @POST("api/v1.0/ActivityLogComment/HideComment/{commentId}")
    fun hideComment(@Path("commentId") activityLogId: Long): Observable<ResponseBody>
}
