/*
 * Wraps the app's REST backend in one class: each method creates an IBaseMapService proxy and
 * either returns the service's RxJava Observable untouched, runs the call synchronously and
 * returns or throws, or enqueues it and reports to a Listener. Most calls go through the injected
 * mRetrofit. The login, device-login, amp, social-auth, login-type and reauthentication methods
 * instead build a throwaway OkHttp client with BasemapInterceptor on BuildConfig.API_URL, and
 * downloadCacheZipFile builds one with an optional byte-range interceptor; these private clients
 * parse JSON with the gson field. Non-2xx responses are passed to handleErrors, which turns the
 * error body into a BasemapError, logs it and can hand it to a listener. Blocking methods must run
 * off the main thread, and members that read application need the Context constructor, which fills
 * it by injection.
 */
package com.mobile.basemap.api.interfaces;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.mobile.basemap.BaseMap;
import com.mobile.basemap.BuildConfig;
import com.mobile.basemap.EmailsPostBody;
import com.mobile.basemap.FeatureInfoFormattingRule;
import com.mobile.basemap.OfflineCache;
import com.mobile.basemap.OfflineCacheChangesResponse;
import com.mobile.basemap.OfflineCacheRequest;
import com.mobile.basemap.R;
import com.mobile.basemap.api.ActivityLog;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.ContentRangeInterceptor;
import com.mobile.basemap.api.LayerFilter;
import com.mobile.basemap.api.modules.BasemapInterceptor;
import com.mobile.basemap.api.responses.ActivityLogComments;
import com.mobile.basemap.api.responses.ActivityLogLikes;
import com.mobile.basemap.api.responses.ActivityLogResponse;
import com.mobile.basemap.api.responses.BlockedUser;
import com.mobile.basemap.api.responses.Comment;
import com.mobile.basemap.api.responses.CreatePhotoResponse;
import com.mobile.basemap.api.responses.DeviceStatus;
import com.mobile.basemap.api.responses.Geocode;
import com.mobile.basemap.api.responses.HuntTypes;
import com.mobile.basemap.api.responses.ProfileResponse;
import com.mobile.basemap.api.responses.SpeciesType;
import com.mobile.basemap.api.responses.Trap;
import com.mobile.basemap.api.token.AccessToken;
import com.mobile.basemap.datamodel.BaseMapDeepLink;
import com.mobile.basemap.datamodel.BaseMapGeometry;
import com.mobile.basemap.datamodel.BaseMapUser;
import com.mobile.basemap.datamodel.BaseMapWhoFollowsMe;
import com.mobile.basemap.datamodel.BaseMapWhoIAmFollowing;
import com.mobile.basemap.datamodel.BaseMapWhoIFollowAndWhoFollowsMe;
import com.mobile.basemap.datamodel.BasemapActivity;
import com.mobile.basemap.datamodel.BasemapSearchResult;
import com.mobile.basemap.datamodel.ChangesResponse;
import com.mobile.basemap.datamodel.CursorPosition;
import com.mobile.basemap.datamodel.FcmLocationMessage;
import com.mobile.basemap.datamodel.GearDrop;
import com.mobile.basemap.datamodel.GearDropMarkerModel;
import com.mobile.basemap.datamodel.GearDropModel;
import com.mobile.basemap.datamodel.GearDropRank;
import com.mobile.basemap.datamodel.GearDropStreak;
import com.mobile.basemap.datamodel.HuntType;
import com.mobile.basemap.datamodel.ImageModel;
import com.mobile.basemap.datamodel.JournalNotificationResult;
import com.mobile.basemap.datamodel.LayerFeatureBody;
import com.mobile.basemap.datamodel.LayerNode;
import com.mobile.basemap.datamodel.MapBoundary;
import com.mobile.basemap.datamodel.MarkerGroup;
import com.mobile.basemap.datamodel.MarkerModel;
import com.mobile.basemap.datamodel.MarkerType;
import com.mobile.basemap.datamodel.Measurement;
import com.mobile.basemap.datamodel.ServerSettings;
import com.mobile.basemap.datamodel.Species;
import com.mobile.basemap.datamodel.State;
import com.mobile.basemap.datamodel.TermsOfUse;
import com.mobile.basemap.datamodel.UserDevice;
import com.mobile.basemap.datamodel.UserProfile;
import com.mobile.basemap.datamodel.UserSetting;
import com.mobile.basemap.datamodel.UserSubscriptionPlan;
import com.mobile.basemap.datamodel.UserSubscriptions;
import com.mobile.basemap.datamodel.Vendor;
import com.mobile.basemap.datamodel.Weapon;
import com.mobile.basemap.datamodel.WeatherDateTime;
import com.mobile.basemap.datamodel.WindCast;
import com.mobile.basemap.datamodel.enums.LoginProviderEnum;
import com.mobile.basemap.datamodel.enums.TrialStatusEnum;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlan;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanFeature;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanTypes;
import com.mobile.basemap.datamodel.weather.Celestial;
import com.mobile.basemap.datamodel.weather.WeatherFullInfo;
import com.mobile.basemap.datamodel.weather.WeatherObservation;
import com.mobile.basemap.firebase.BaseMapLocation;
import com.mobile.basemap.firebase.FireBaseNotification;
import com.mobile.basemap.libs.FileUtil;
import com.mobile.basemap.libs.api.FeaturesNearbyRequest;
import com.mobile.basemap.libs.api.LayerFeatureResponse;
import com.mobile.basemap.libs.maps.tiles.CacheableLayer;
import com.mobile.basemap.libs.maps.tiles.Layer;
import com.mobile.basemap.libs.utils.TileUtil;
import com.mobile.basemap.tasks.FcmPostBody;
import com.mobile.basemap.utils.BaseMapDateDeserializer;
import com.mobile.basemap.utils.GeometryDeserializer;
import com.mobile.basemap.utils.LogUtil;
import com.mobile.basemap.utils.WeatherDateTimeDeserializer;

import io.reactivex.Observable;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BasemapAPI implements IServiceLayer {

    private static final String TAG = "BasemapAPI";

    /**
     * Retrofit supplied at construction. Most methods create their IBaseMapService proxy from it
     * on every call; its base URL, client and converter are configured outside this class, so
     * requests through it may parse with a different Gson than the gson field below.
     */
    private Retrofit mRetrofit;

    private final Gson gson;

    /**
     * Filled by field injection only in the Context constructor. It supplies the string resources
     * for the disabled-account and expired-trial errors, the shape file directory, the Google
     * sign-in client and the sprite store; with the Retrofit-only constructor it stays null and
     * those paths throw NullPointerException.
     */
    @Inject
    Application application;

    /**
     * Builds an instance without field injection, leaving application null; usable only for
     * endpoints that never read it.
     */
    public BasemapAPI(Retrofit retrofit)
    {
        mRetrofit = retrofit;

        gson = new GsonBuilder()
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(Date.class, new BaseMapDateDeserializer())
                .registerTypeAdapter(WeatherDateTime.class, new WeatherDateTimeDeserializer())
                .registerTypeAdapter(BaseMapGeometry.class, new GeometryDeserializer())
                .create();
    }

    /**
     * Constructor used by dependency injection. Injection through the net component of the BaseMap
     * application runs first, so application is set before any request can be made; the context's
     * application context must be a BaseMap or the cast throws ClassCastException.
     */
    @Inject
    public BasemapAPI(Retrofit retrofit, Context context) {
        ((BaseMap)context.getApplicationContext()).getNetComponent().inject(this);

        mRetrofit = retrofit;

        gson = new GsonBuilder()
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(Date.class, new BaseMapDateDeserializer())
                .registerTypeAdapter(WeatherDateTime.class, new WeatherDateTimeDeserializer())
                .registerTypeAdapter(BaseMapGeometry.class, new GeometryDeserializer())
                .create();
    }

    String json = "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137,298.257223563]],PRIMEM[\"Greenwich\",0],UNIT[\"Degree\",0.017453292519943295]]";

    /**
     * Blocking credential login through a dedicated client with BasemapInterceptor. Unlike the
     * listener variant, it does not check the enabled flag; an error status throws IOException.
     * The token of the returned profile is stamped with the current time.
     */
    public UserProfile doLogin(UserProfile userProfile) throws IOException {
        // A fresh client with BasemapInterceptor is built per call instead of reusing mRetrofit,
        // so this request carries whatever that interceptor adds and none of the injected client's
        // configuration; each new OkHttpClient also gets its own connection pool.
        OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new BasemapInterceptor()).build();

        Retrofit retrofit = new Retrofit
                .Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BuildConfig.API_URL)
                .client(client)
                .build();

        IBaseMapService service = retrofit.create(IBaseMapService.class);

        Call<ProfileResponse> call = service.authenticate(userProfile);
        // execute() blocks the calling thread, so this overload must not be called on the Android
        // main thread, where networking raises NetworkOnMainThreadException.
        Response<ProfileResponse> response = call.execute();

        if (!response.isSuccessful()) {
            // handleErrors receives a null listener here, so it only builds and logs the error,
            // and its message becomes the IOException text. Example: an error body of two lines a
            // and b gives a newline, a, newline, b, newline.
            throw new IOException(handleErrors(retrofit, response, null).getMessage());
        }

        UserProfile profile = UserProfile.fromResponse(response.body());
        // Stamps the token with the local receive time in milliseconds; a successful profile must
        // carry a non-null access token or this line throws NullPointerException.
        profile.getAccessToken().setActivationTime(System.currentTimeMillis());

        return profile;
    }

    @Override
    public void doLogin(UserProfile userProfile, final Listener listener) {
        OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new BasemapInterceptor()).build();

        final Retrofit retrofit = new Retrofit
                .Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BuildConfig.API_URL)
                .client(client)
                .build();

        IBaseMapService service = retrofit.create(IBaseMapService.class);

        Call<ProfileResponse> call = service.authenticate(userProfile);
        call.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                // Only a non-2xx response that has an error body is routed to handleErrors, which
                // reports it through listener.onApiError with the server's text and status code.
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    handleErrors(retrofit, response, listener);
                } else {
                    UserProfile userProfile = UserProfile.fromResponse(response.body());

                    // A profile whose getEnabled() is false is not returned; the listener gets the
                    // localized disable_account_msg instead, so a disabled account never reaches
                    // onApiPostExecute from this path.
                    if(userProfile.getEnabled()) {
                        listener.onApiPostExecute(userProfile);
                    } else {
                        listener.onApiError(new BasemapError(application.getString(R.string.disable_account_msg)));
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                // onFailure covers transport and conversion failures, not HTTP statuses; the fixed
                // message omits the cause, which is only printed.
                t.printStackTrace();
                listener.onApiError(new BasemapError("Cannot create account at this time"));
            }
        });
    }

    @Override
    public void doDeviceLogin(UserProfile userProfile, final Listener listener) {
        OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new BasemapInterceptor()).build();

        final Retrofit retrofit = new Retrofit
                .Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BuildConfig.API_URL)
                .client(client)
                .build();

        IBaseMapService service = retrofit.create(IBaseMapService.class);

        Call<ProfileResponse> call = service.deviceAuthenticate(userProfile);
        call.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    handleErrors(retrofit, response, listener);
                } else {
                    UserProfile userProfile = UserProfile.fromResponse(response.body());

                    if(!userProfile.getEnabled())
                    {
                        listener.onApiError(new BasemapError(application.getString(R.string.disable_account_msg)));
                    }
                    else if(userProfile.getTrialStatus() == TrialStatusEnum.Expired)
                    {
                        listener.onApiError(new BasemapError(application.getString(R.string.trial_account_is_expired)));
                    }
                    else
                    {
                        listener.onApiPostExecute(userProfile);
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                t.printStackTrace();
                // Unlike doLogin, the failure text here comes from the localized
                // cannot_create_account_at_this_time resource, which requires application to be
                // injected.
                listener.onApiError(new BasemapError(application.getString(R.string.cannot_create_account_at_this_time)));

            }
        });
    }

    /**
     * Requests a trial through the shared client and passes the raw ResponseBody to
     * onApiPostExecute; the listener then owns that body and must read or close it.
     */
    public void addTrial(final Listener listener)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ResponseBody> call = service.addTrial();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    handleErrors(mRetrofit, response, listener);
                } else {
                    listener.onApiPostExecute(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();

                listener.onApiError(new BasemapError("Cannot get user at this time"));
            }
        });
    }

    /**
     * Amp login. createUserOnAuthFailure is forwarded to ampAuth unchanged. A disabled account is
     * reported as an error instead of returning the profile.
     */
    public void doAmpAuth(UserProfile userProfile, boolean createUserOnAuthFailure, final Listener listener) {
        OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new BasemapInterceptor()).build();

        final Retrofit retrofit = new Retrofit
                .Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BuildConfig.API_URL)
                .client(client)
                .build();

        IBaseMapService service = retrofit.create(IBaseMapService.class);

        // reauthenticate calls this same ampAuth endpoint with false, and only in IgaapBuild
        // builds.
        Call<ProfileResponse> call = service.ampAuth(userProfile, createUserOnAuthFailure);
        call.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    handleErrors(retrofit, response, listener);
                } else {
                    UserProfile userProfile = UserProfile.fromResponse(response.body());

                    if(userProfile.getEnabled()) {
                        listener.onApiPostExecute(userProfile);
                    } else {
                        listener.onApiError(new BasemapError(application.getString(R.string.disable_account_msg)));
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                t.printStackTrace();
                listener.onApiError(new BasemapError("Cannot create account at this time"));
            }
        });
    }

    /**
     * Returns Retrofit's Observable untouched: nothing is sent until it is subscribed, and each
     * subscription issues a new request. The same holds for every Observable this class obtains
     * from IBaseMapService.
     */
    public io.reactivex.Observable<ResponseBody> cancelTrial() {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.cancelTrial();
    }

    public Observable<Integer> getFreeTrialStatus() {
        return mRetrofit.create(IBaseMapService.class).getFreeTrialStatus();
    }

    public Observable<DeviceStatus> getDeviceStatus(String deviceId) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getDeviceStatus(deviceId);
    }

    public Observable<Geocode> getCurrentLocation(double lat, double lon)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getCurrentLocation(lat, lon);
    }

    public Observable<Geocode> getCurrentLocationFromZipcode(String zip) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getCurrentLocationFromZipcode(zip);
    }

    public Observable<Layer> getLayerNew(String layerId) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getLayerNew(layerId);
    }

    public Observable<ActivityLog> createActivityLog(ActivityLog.ActivityLogPostBody activityLog)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.createActivityLog(activityLog);
    }

    public Observable<ActivityLog> updateActivityLog(ActivityLog.ActivityLogPostBody activityLog)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.updateActivityLog(activityLog);
    }

    public Observable<ProfileResponse> updateUser(UserProfile userProfile)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.updateUser(userProfile);
    }

    /**
     * Only the old token from the merge body is sent; no other field of PutMergeBody is
     * transmitted.
     */
    public Observable<ResponseBody> mergeUser(UserProfile.PutMergeBody mergeBody)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.mergeUser(mergeBody.getOldToken());
    }

    /**
     * Tells the server that the in-app message was acted on. Blocking: callers run it off the main
     * thread.
     */
    public void onAppMessageClick(int messageId) {
        try {
            // The response is not inspected: a non-2xx status goes unreported and only a transport
            // IOException is printed.
            mRetrofit.create(IBaseMapService.class).onAppMessageClick(messageId).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Observable<ResponseBody> log(String message)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.log(message);
    }

    /**
     * Blocking variant that pairs the message with key. A non-2xx status yields a null body
     * instead of an exception, while transport failures propagate as IOException.
     */
    public ResponseBody log(String message, String key) throws IOException
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.logEntry(message, key).execute().body();
    }

    /**
     * Callback contract for the enqueued requests: one of the two methods is invoked per request.
     * onApiPostExecute receives an Object whose type depends on the method called (a UserProfile,
     * a ResponseBody, a Response or a List), so the receiver must know which request it made;
     * onApiError receives null from resetPassword and getLoginType on transport failure.
     */
    public interface Listener {
        void onApiPostExecute(Object obj);
        void onApiError(BasemapError error);
    }

    /**
     * Receiver for nearby-feature lookups: either the list of per-layer results or one error.
     */
    public interface LayerFeaturesNearbyListener {
        void onLayerClickFeatureResponse(List<LayerFeatureResponse> layerResponses);
        void onActiveLayerClickApiFailure(BasemapError error);
    }

    public interface PhotoUploadListener {
        void onSuccessfullImageUploadUpload(ImageModel imageModel);
        void onImageUploadFailure(ImageModel imageModel);
    }

    /**
     * Accepts only JPEG or PNG files. On API 26 and up the type comes from Files.probeContentType
     * and must equal image/jpeg or image/png exactly; a null type or an IOException counts as
     * rejected. Below API 26 only the path suffix is checked, case-sensitively, so photo.JPG is
     * rejected there while photo.jpg passes.
     */
    public static boolean checkFileType(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                String contentType = Files.probeContentType(file.toPath());

                return contentType != null && (contentType.contentEquals("image/jpeg") || contentType.contentEquals("image/png"));
            } catch (IOException e) {
                return false;
            }
        } else {
                return file.getPath().endsWith(".jpg") || file.getPath().endsWith(".jpeg") || file.getPath().endsWith(".png");
        }
    }

    public Observable<Integer> getElevation(double lat, double lon)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getElevation(lat, lon);
    }

    @Override
    public void updateUser(UserProfile userProfile, final Listener listener)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ProfileResponse> call = service.updateUserOld(userProfile);
        call.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    handleErrors(mRetrofit, response, listener);
                } else {
                    UserProfile userProfile = UserProfile.fromResponse(response.body());

                    if(userProfile.getEnabled()) {
                        listener.onApiPostExecute(userProfile);
                    } else {
                        listener.onApiError(new BasemapError(application.getString(R.string.disable_account_msg)));
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                t.printStackTrace();
                listener.onApiError(new BasemapError("Cannot update user at this time"));
            }
        });
    }

    @Override
    public void getPhoto(long id, final Listener listener)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<CreatePhotoResponse> call = service.getPhoto(id);
        call.enqueue(new Callback<CreatePhotoResponse>() {
            @Override
            public void onResponse(Call<CreatePhotoResponse> call, Response<CreatePhotoResponse> response) {
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    handleErrors(mRetrofit, response, listener);
                } else {
                    CreatePhotoResponse photoResponse = response.body();
                    listener.onApiPostExecute(photoResponse);
                }
            }

            @Override
            public void onFailure(Call<CreatePhotoResponse> call, Throwable t) {
                t.printStackTrace();

                listener.onApiError(new BasemapError("Cannot get photo at this time"));
            }
        });
    }

    @Override
    public void getUser(long id, final Listener listener)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ProfileResponse> call = service.getUser();
        call.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    handleErrors(mRetrofit, response, listener);
                } else {
                    UserProfile userProfile = UserProfile.fromResponse(response.body());
                    listener.onApiPostExecute(userProfile);
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                t.printStackTrace();

                listener.onApiError(new BasemapError("Cannot get user at this time"));
            }
        });
    }

    /**
     * Triggers the forgot-password request. Success delivers the whole retrofit Response, not its
     * body, so the receiver can read the status; a transport failure calls onApiError with null,
     * so receivers must handle a null BasemapError.
     */
    public void resetPassword(String email, final Listener listener)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ResponseBody> call = service.forgotPassword(email);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    handleErrors(mRetrofit, response, listener);
                } else {
                    listener.onApiPostExecute(response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();

                listener.onApiError(null);
            }
        });
    }

    @Override
    public void register(UserProfile userProfile, final Listener listener)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ProfileResponse> call = service.register(userProfile);
        call.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    handleErrors(mRetrofit, response, listener);
                } else {
                    UserProfile userProfile = UserProfile.fromResponse(response.body());
                    listener.onApiPostExecute(userProfile);
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                t.printStackTrace();

                listener.onApiError(new BasemapError("Cannot create account at this time"));
            }
        });
    }

    @Override
    public void registerUser(UserProfile userProfile, final Listener listener)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ResponseBody> call = service.registerUser(userProfile);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    handleErrors(mRetrofit, response, listener);
                } else {
                    listener.onApiPostExecute(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();

                listener.onApiError(new BasemapError("Cannot create account at this time"));
            }
        });
    }

    @Override
    public void registerFbUser(UserProfile.PostBody userProfile, final Listener listener)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ResponseBody> call = service.registerFbUser(userProfile);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    handleErrors(mRetrofit, response, listener);
                } else {
                    listener.onApiPostExecute(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();

                listener.onApiError(new BasemapError("Cannot register fb account at this time"));
            }
        });
    }

    @Override
    public void registerGoogleUser(UserProfile.PostGoogleBody userProfile, final Listener listener)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ResponseBody> call = service.registerGoogleUser(userProfile);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    handleErrors(mRetrofit, response, listener);
                } else {
                    listener.onApiPostExecute(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();

                listener.onApiError(new BasemapError("Cannot register google account at this time"));
            }
        });
    }

    @Override
    public ProfileResponse register(UserProfile userProfile) throws IOException
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ProfileResponse> call = service.register(userProfile);
        Response<ProfileResponse> response = call.execute();

        return response.body();
    }

    /**
     * Same endpoint and same success and error handling as register(UserProfile, Listener), with
     * its own transport-failure text.
     */
    public void registerAmpUser(UserProfile userProfile, final Listener listener)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ProfileResponse> call = service.register(userProfile);
        call.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    handleErrors(mRetrofit, response, listener);
                } else {
                    UserProfile userProfile = UserProfile.fromResponse(response.body());
                    listener.onApiPostExecute(userProfile);
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                t.printStackTrace();

                listener.onApiError(new BasemapError("Cannot create account at this time"));
            }
        });
    }

    /**
     * Turns an error response into a BasemapError. The error body is read line by line, each line
     * followed by a newline, and the message is that text prefixed with one newline; a response
     * without an error body yields an empty message and code 0. Example: status 409 with body
     * lines a and b gives newline, a, newline, b, newline and code 409. The error is logged, sent
     * to listener when non-null, and returned so blocking callers can throw it.
     */
    public BasemapError handleErrors(Retrofit retrofit, Response response, Listener listener)
    {
        StringBuilder errorText = new StringBuilder();


        int statusCode = 0;
        if (response != null && response.errorBody() != null) {

            // Reading consumes the error body stream, so the caller cannot read the error body
            // again after this method returns.
            InputStream inputStream = response.errorBody()
                    .byteStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(
                    inputStream));
            String line;
            try {
                while ((line = r.readLine()) != null) {
                    errorText.append(line).append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            statusCode = response.code();
        }

        StringBuilder sb = new StringBuilder();

        if(!errorText.toString().equals("")) {
            sb.append("\n" + errorText.toString());
        }

        BasemapError error = new BasemapError(sb.toString());
        error.setCode(statusCode);

        LogUtil.e(error.getMessage());

        if(listener != null) {
            listener.onApiError(error);
        }

        return error;
    }

    @Override
    public SubscriptionPlanTypes getSubscriptionTypes() throws IOException, BasemapError
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<List<SubscriptionPlan>> call = service.getSubscriptionPlans();
        Response<List<SubscriptionPlan>> response =  call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return new SubscriptionPlanTypes(response.body());
    }

    @Override
    @Deprecated
    public List<State> getStatesOld() throws IOException {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<List<State>> call = service.getStatesOld();
        Response<List<State>> response =  call.execute();
        return response.body();
    }

    @Override
    public List<CacheableLayer> getLayers(LayerFilter filter) throws IOException, BasemapError {

        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<List<CacheableLayer>> call = service.getLayers(filter);
        Response<List<CacheableLayer>> response = call.execute();
        if (!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    public Layer getLayer(String layerId) throws BasemapError, IOException {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<Layer> call = service.getLayer(layerId);
        Response<Layer> response = call.execute();
        if (!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }
        return response.body();
    }

    @Override
    public LayerNode getLayerNodes(int layerId, int layerTypeId) throws IOException, BasemapError
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<LayerNode> call = service.getLayerNodes(layerId, layerTypeId);
        Response<LayerNode> response = call.execute();
        if (!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    @Override
    public UserSubscriptions getUserSubscriptions() throws IOException, IllegalStateException,BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<List<UserSubscriptionPlan>> call = service.getUserSubscription();
        Response response =  call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }
        Log.d("getUserSubscription",response.body().toString());

        return new UserSubscriptions((List<UserSubscriptionPlan>) response.body());
    }

    @Override
    public void authFacebook(UserProfile.PostBody userProfile, boolean b, final Listener listener)
    {

        OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new BasemapInterceptor()).build();

        final Retrofit retrofit = new Retrofit
                .Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BuildConfig.API_URL)
                .client(client)
                .build();

        IBaseMapService service = retrofit.create(IBaseMapService.class);

        Call<UserProfile> call = service.authFacebook(userProfile, b);
        call.enqueue(new Callback<UserProfile>() {
            @Override
            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    handleErrors(mRetrofit, response, listener);
                } else {
                    if(response.body().getEnabled()) {
                        listener.onApiPostExecute(response.body());
                    } else {
                        listener.onApiError(new BasemapError(application.getString(R.string.disable_account_msg)));
                    }
                }
            }

            @Override
            public void onFailure(Call<UserProfile> call, Throwable t) {
                t.printStackTrace();

                listener.onApiError(new BasemapError("Cannot create FB account at this time"));
            }
        });
    }



    @Override
    public void authGoogle(UserProfile.PostGoogleBody userProfile, boolean b, final Listener listener)
    {

        OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new BasemapInterceptor()).build();

        final Retrofit retrofit = new Retrofit
                .Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BuildConfig.API_URL)
                .client(client)
                .build();

        IBaseMapService service = retrofit.create(IBaseMapService.class);

        Call<UserProfile> call = service.authGoogle(userProfile, b);
        call.enqueue(new Callback<UserProfile>() {
            @Override
            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    handleErrors(mRetrofit, response, listener);
                } else {
                    if(response.body().getEnabled()) {
                        listener.onApiPostExecute(response.body());
                    } else {
                        listener.onApiError(new BasemapError(application.getString(R.string.disable_account_msg)));
                    }
                }
            }

            @Override
            public void onFailure(Call<UserProfile> call, Throwable t) {
                t.printStackTrace();

                listener.onApiError(new BasemapError("Cannot create google account at this time"));
            }
        });
    }

    @Override
    public Observable<UserSubscriptionPlan> createSubscriptionPlan(UserSubscriptionPlan userSubscriptionPlan) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.createUserSubscription(userSubscriptionPlan.getSubscriptionPlanId(),
                userSubscriptionPlan.getSubscriptionPlanDurationId(), userSubscriptionPlan.getOrderId(), userSubscriptionPlan.getExpDateFormatted());
    }

    /**
     * Gets a fresh AccessToken by repeating the login that matches the user's provider, on a
     * private client with BasemapInterceptor. Branches are tried in order: isFacebookLogin,
     * isGoogleLogin, provider DeviceId, provider Amp, then plain credentials. Each branch blocks
     * on execute(). A non-2xx response is logged through handleErrors but not thrown; Retrofit
     * leaves the body null on failure, so the method then returns null. Transport failures
     * propagate as IOException, and a returned token carries the local activation time.
     */
    public AccessToken reauthenticate(UserProfile user) throws IOException
    {
        OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new BasemapInterceptor()).build();

        Retrofit retrofit = new Retrofit
                .Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BuildConfig.API_URL)
                .client(client)
                .build();

        IBaseMapService refreshService = retrofit.create(IBaseMapService.class);

        if(user.isFacebookLogin())
        {

            // Sends the stored profile as a post body with the flag false; a user flagged for both
            // social logins is handled here and never reaches the Google branch.
            Call<UserProfile> call = refreshService.authFacebook(user.toPost(), false);

            Response<UserProfile> response = call.execute();

            // The error is thrown and caught on the spot, so it only prints a stack trace and
            // control continues to the null-body check below; the other branches use the same
            // pattern.
            if(!response.isSuccessful()) {
                BasemapError e = handleErrors(mRetrofit, response, null);
                try {
                    throw e;
                } catch(BasemapError error)
                {
                    error.printStackTrace();
                }
            }

            UserProfile profile =  response.body();

            if(profile == null)
                return null;

            AccessToken token = profile.getAccessToken();
            token.setActivationTime(System.currentTimeMillis());

            return token;
        } else if(user.isGoogleLogin())
        {
            // Refreshes the stored Google token first, blocking until silent sign-in finishes, so
            // toPostGoogle sends the new id token; if silent sign-in fails, the previous token is
            // sent unchanged.
            refreshGoogleToken(user);

            final Call<UserProfile> call = refreshService.authGoogle(user.toPostGoogle(), false);
            Response<UserProfile> response = call.execute();

            if(!response.isSuccessful()) {
                BasemapError e = handleErrors(mRetrofit, response, null);
                try {
                    throw e;
                } catch(BasemapError error)
                {
                    error.printStackTrace();
                }
            }
            UserProfile profile =  response.body();

            if(profile == null)
                return null;

            AccessToken token = profile.getAccessToken();
            token.setActivationTime(System.currentTimeMillis());

            return token;
        } else if(user.getLoginProvider() == LoginProviderEnum.DeviceId)
        {
            // Device-id logins are renewed through deviceAuthenticate with the whole profile as
            // the body, and the token is taken from ProfileResponse rather than a UserProfile.
            Call<ProfileResponse> call = refreshService.deviceAuthenticate(user);

            Response<ProfileResponse> response =  call.execute();
            if(!response.isSuccessful()) {
                BasemapError e = handleErrors(mRetrofit, response, null);
                try {
                    throw e;
                } catch(BasemapError error)
                {
                    error.printStackTrace();
                }
            }
            ProfileResponse profileResponse =  response.body();

            if(profileResponse == null)
                return null;
            AccessToken token = profileResponse.getAccessToken();
            token.setActivationTime(System.currentTimeMillis());

            return token;
        } else if(user.getLoginProvider() == LoginProviderEnum.Amp)
        {
            // Amp users are renewed only when BaseMap.isIgaapBuild() is true; in any other build
            // this branch returns null without making a request.
            if(BaseMap.isIgaapBuild()) {
                Call<ProfileResponse> call = refreshService.ampAuth(user, false);

                Response<ProfileResponse> response = call.execute();
                if(!response.isSuccessful()) {
                    BasemapError e = handleErrors(mRetrofit, response, null);
                    try {
                        throw e;
                    } catch(BasemapError error)
                    {
                        error.printStackTrace();
                    }
                }
                ProfileResponse profileResponse = response.body();

                if(profileResponse == null)
                    return null;

                AccessToken token = profileResponse.getAccessToken();
                token.setActivationTime(System.currentTimeMillis());

                return token;
            } else {
                return null;
            }
        }
        else
        {
            // Every other provider falls back to credential authentication with the stored
            // profile.
            Call<ProfileResponse> call = refreshService.authenticate(user);

            Response<ProfileResponse> response = call.execute();

            if(!response.isSuccessful()) {
                BasemapError e = handleErrors(mRetrofit, response, null);
                try {
                    throw e;
                } catch(BasemapError error)
                {
                    error.printStackTrace();
                }
            }
            ProfileResponse profileResponse =  response.body();

            if(profileResponse == null)
                return null;
            AccessToken token = profileResponse.getAccessToken();
            token.setActivationTime(System.currentTimeMillis());

            return token;
        }
    }

    @Override
    public Observable<ImageModel> createPhoto(final ImageModel img, PhotoUploadListener listener) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);
        File image = new File(img.getImagePath());

        if (!checkFileType(image))
            return Observable.empty();

        // RequestBody.create with a File reads the file when the request is written, so the file
        // must still exist when the Observable is subscribed, not only when this method runs.
        MultipartBody.Part imagePath = MultipartBody.Part.createFormData("file",
                image.getName(), RequestBody.create(MediaType.parse("image/*"), image));

        return service.uploadPhoto(imagePath, img);
    }



    public Observable updateMeasurement(Measurement measurement) {

        // Clears both update timestamps on the caller's Measurement object itself before sending,
        // so the caller's copy no longer holds them afterwards.
        measurement.setUpdated(null);
        measurement.setUpdateDate(null);

        return mRetrofit.create(IBaseMapService.class).updateMeasurement(measurement);
    }

    /**
     * Unlike updateMeasurement, the measurement is posted without clearing any field.
     */
    public Observable<Measurement> createMeasurement(Measurement measurement) {
        return mRetrofit.create(IBaseMapService.class).postMeasurement(measurement);
    }






    /**
     * Like updateMeasurement, clears the update fields on the passed ImageModel in place before
     * the request is built.
     */
    public Observable<ImageModel> updatePhoto(final ImageModel img) {

        img.setUpdated(null);
        img.setUpdateDate(null);
        return mRetrofit.create(IBaseMapService.class).updatePhoto(img);
    }

    /**
     * Blocking lookup of features near a point across the selected layers, in one request. Null
     * layers are skipped; every other layer becomes one LayerFeatureBody and is indexed by id so
     * results can be matched back. Results lacking a layer body or with no features are dropped.
     * Returns null when no response body arrived (transport, parse or HTTP failure), otherwise a
     * list that may be empty. Example: layers A, B and C are sent, the server answers A with 3
     * features and B with 0, and the result holds only A, linked to layer A.
     */
    public ArrayList<LayerFeatureResponse> getLayerFeaturesNearby(FeaturesNearbyRequest featuresNearbyRequest,
                                                                  ArrayList<com.mobile.basemap.libs.maps.tiles.Layer> selectedLayers,
                                                                  int additionalCount) {
        ArrayList<LayerFeatureResponse> layersWithFeature = null;

        HashMap<String, com.mobile.basemap.libs.maps.tiles.Layer> layerMap = new HashMap<>();

        ArrayList<LayerFeatureResponse> featuresResponses = null;
        ArrayList<LayerFeatureBody> requests = new ArrayList<>();

        IBaseMapService mapService = mRetrofit.create(IBaseMapService.class);
        for (com.mobile.basemap.libs.maps.tiles.Layer layer : selectedLayers) {
            if (layer != null) {
                requests.add(LayerFeatureBody.fromLayer(featuresNearbyRequest, layer));
                // If two selected layers share an id, the later one replaces the earlier in
                // layerMap, and a result for that id links to the later layer object.
                layerMap.put(layer.getId(), layer);
            }
        }

        Call<ArrayList<LayerFeatureResponse>> postCall = mapService.getLayerFeaturesNearby(requests, additionalCount);
        Response<ArrayList<LayerFeatureResponse>> postResponse = null;
        try {
            postResponse = postCall.execute();
        } catch (IllegalStateException | JsonSyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (postResponse != null && !postResponse.isSuccessful() && postResponse.errorBody() != null) {
            // The error is only logged; the code below still runs and finds a null body.
            handleErrors(mRetrofit, postResponse, null);
        }

        featuresResponses = new ArrayList<>();

        if (postResponse != null && postResponse.body() != null) {
            for (LayerFeatureResponse response : postResponse.body()) {
                // Whenever a layer body is present, getFeatures() must be non-null, since its size
                // is read without a null check.
                if (response.getLayerBody() != null && response.getFeatures().size() != 0) {
                    // The key is the layer id reported in the response body, so a result for a
                    // layer id that was not in the request gets a null layer.
                    response.setLayer(layerMap.get(response.getLayerBody().getLayerId()));
                    featuresResponses.add(response);
                }
            }

            layersWithFeature = featuresResponses;
        }

        return layersWithFeature;
    }

    /**
     * Observable form of the nearby lookup: every element of selectedLayers, including null, goes
     * to LayerFeatureBody.fromLayer, and the service's list is emitted as received, without the
     * filtering or layer linking done by getLayerFeaturesNearby.
     */
    public Observable<List<LayerFeatureResponse>> getLayerFeaturesNearByObservable(FeaturesNearbyRequest featuresNearbyRequest,
                                                                                   List<com.mobile.basemap.libs.maps.tiles.Layer> selectedLayers,
                                                                                   int additionalCount) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        ArrayList<LayerFeatureBody> requests = new ArrayList<>();
        for (com.mobile.basemap.libs.maps.tiles.Layer l : selectedLayers) {

            requests.add(LayerFeatureBody.fromLayer(featuresNearbyRequest, l));

        }

        return service.getLayerFeaturesNearbyObservable(requests, additionalCount);
    }

    public Observable<MapBoundary> postMapBoundary(MapBoundary.PostBody mapBoundaryBody) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.postMapBoundary(mapBoundaryBody);
    }

    /**
     * Raw Observable: the element type is unchecked, so subscribers cast what they receive.
     */
    public Observable updateMapBoundary(MapBoundary.PostBody mapBoundaryBody) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.updateMapBoundary(mapBoundaryBody);
    }

    /**
     * Blocking fetch of the boundaries changed since changedSince. A non-2xx status is logged and
     * yields a null body, and an IOException returns null too, so callers cannot tell the two
     * apart from the result.
     */
    public List<MapBoundary> getAllMapBoundaries(String changedSince){
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ArrayList<MapBoundary>> call = service.getAllMapBoundaries(changedSince);

        try {
            Response<ArrayList<MapBoundary>> response = call.execute();
            if (!response.isSuccessful()) {
                handleErrors(mRetrofit, response,null);
            }

            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same null-on-failure contract as getAllMapBoundaries; the three strings are passed to the
     * service as given.
     */
    public ChangesResponse getChanges(String changedSince, String latLong, String changedAfter) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ChangesResponse> call = service.getChanges(changedSince, latLong, changedAfter);

        try {
            Response<ChangesResponse> response = call.execute();
            if (!response.isSuccessful()) {
                handleErrors(mRetrofit, response,null);
            }

            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Paged form of getChanges: limit and page are sent with the same three filters, and failures
     * return null as there.
     */
    public ChangesResponse getChangesWithPaging(int limit, int page, String changedSince, String latLong, String changedAfter) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ChangesResponse> call = service.getChangesWithPaging(limit, page, changedSince, latLong, changedAfter);

        try {
            Response<ChangesResponse> response = call.execute();
            if (!response.isSuccessful()) {
                handleErrors(mRetrofit, response,null);
            }

            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same null-on-failure contract; page and pageSize are passed through as given.
     */
    public OfflineCacheChangesResponse getOfflineCacheChanges(String changedSince, Integer page, Integer pageSize) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<OfflineCacheChangesResponse> call = service.getOfflineCacheChanges(changedSince, page, pageSize);

        try {
            Response<OfflineCacheChangesResponse> response = call.execute();
            if (!response.isSuccessful()) {
                handleErrors(mRetrofit, response, null);
            }

            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The service takes the id first and the request second, the reverse of this method's
     * parameter order.
     */
    public Observable<OfflineCache> updateOfflineCache(OfflineCacheRequest offlineCacheRequest, long id) {

        return mRetrofit.create(IBaseMapService.class).updateOfflineCache(id, offlineCacheRequest);
    }

    /**
     * Returns the HTTP status of the delete, error statuses included (after logging them), or -1
     * when the request did not complete; callers must check for the 200 to 299 range themselves.
     */
    public int deleteOfflineCache(long id) {

        Call<ResponseBody> call = mRetrofit.create(IBaseMapService.class).deleteOfflineCache(id);

        try {
            Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful()) {
                handleErrors(mRetrofit, response, null);
            }

            return response.code();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public Observable<OfflineCache> createOfflineCache(OfflineCacheRequest cache) {
        return mRetrofit.create(IBaseMapService.class).createOfflineCache(cache);
    }

    /**
     * Returns the parsed cache, or null on an error status (logged) or a transport failure.
     */
    public OfflineCache getOfflineCache(long id) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<OfflineCache> call = service.getOfflineCache(id);

        try {
            Response<OfflineCache> response = call.execute();
            if (!response.isSuccessful()) {
                handleErrors(mRetrofit, response, null);
            }

            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same status-code contract as deleteOfflineCache: the HTTP code, or -1 when the request did
     * not complete.
     */
    public int deleteMapBoundary(String id) {

        Call<ResponseBody> call = mRetrofit.create(IBaseMapService.class).deleteMapBoundary(id);

        try {
            Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful()) {
                handleErrors(mRetrofit, response, null);
            }

            return response.code();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Downloads the layer's shapefile zip for the area visible in region, converted to a bounding
     * box by TileUtil.getGeoServerBbox, and extracts it into the user's shape file directory.
     * Returns true only when the status was 2xx and extraction finished; error statuses and
     * transport failures return false.
     */
    public boolean downloadAndSaveLayerShapeFile(com.mobile.basemap.libs.maps.tiles.Layer layer, VisibleRegion region, long activeUserId) {
        boolean writeToDisk = false;

        IBaseMapService service = mRetrofit.create(IBaseMapService.class);
        Call<ResponseBody> responseCall = service.downloadFileDynamicUrl(layer.getId(), TileUtil.getGeoServerBbox(region));

        try {
            Response<ResponseBody> response = responseCall.execute();

            if (response.isSuccessful()) {
                writeToDisk = writeResponseBodyToDisk(response.body(), layer, activeUserId);
            }else {
                handleErrors(mRetrofit, response, null);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return writeToDisk;
    }

    /**
     * Resolves the per-user directory from the layer, creating it with its parent directories when
     * missing, then unzips the body into it and records the extracted shapefile name on the layer.
     * A null body or an IOException returns false; a zip without a .shp entry still returns true,
     * with the layer's shape file name set to null.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, com.mobile.basemap.libs.maps.tiles.Layer l, long activeUserId) {
        File outFile = l.getShapeFileDirectory(application, activeUserId);

        if (!outFile.exists()) {
            outFile.mkdirs();
        }

        LogUtil.d("Writing Shape file to : " + outFile.getAbsolutePath());

        if (body == null) {
            LogUtil.w("Writing Shape file to disk : response body is empty");
            return false;
        }

        InputStream inputStream = body.byteStream();

        try {
            String shapeFileName = unzipSave(outFile.getAbsolutePath(), inputStream);
            l.setShapeFileName(shapeFileName);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Extracts every entry of the zip stream into saveTo and returns the name of the shapefile
     * entry. Returns null when no entry name contains ".shp". Each file is written under saveTo
     * using the entry's stored name. The stream is closed when extraction ends, also after an
     * exception.
     */
    public String unzipSave(String saveTo, InputStream inputStream) throws IOException {
        ZipInputStream zis = new ZipInputStream(inputStream);
        ZipEntry ze;
        String shapeFileName = null;
        // The trailing separator makes the prefix test exact: with saveTo /d/shapes, targetDir is
        // /d/shapes/, so an entry that resolves to /d/shapes2/a.shp is rejected even though its
        // path begins with /d/shapes.
        String targetDir = new File(saveTo).getCanonicalPath() + File.separator;

        try {
        while ((ze = zis.getNextEntry()) != null) {

            File entryFile = new File(saveTo, ze.getName());

            // Skip entries that would be written outside the target directory
            if (!entryFile.getCanonicalPath().startsWith(targetDir)) {
                // closeEntry moves the stream past the skipped entry's data, so the next
                // getNextEntry starts at the following entry.
                zis.closeEntry();
                continue;
            }

            FileOutputStream fout = new FileOutputStream(entryFile);
            try {

            // Any name containing .shp matches, including a name such as roads.shp.xml, and a
            // later match replaces an earlier one, so the returned name is the last matching entry
            // in zip order.
            if (ze.getName().contains(".shp")) {
                shapeFileName = ze.getName();
            }

            byte[] buffer = new byte[1024];
            int len;

            // Each chunk read passes through baos and is written and cleared at once, so fout
            // receives exactly the bytes read, in order; the 1024-byte buffer bounds the memory
            // used per read whatever the entry size.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((len = zis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
                fout.write(baos.toByteArray());
                baos.reset();
            }

            zis.closeEntry();
            } finally {
                fout.close();
            }
        }
        } finally {
            zis.close();
        }

        LogUtil.d("Shape file written successfully");
        return shapeFileName;
    }

    /**
     * Same file check and multipart body as createPhoto, without the listener parameter.
     */
    public Observable<ImageModel> uploadPhoto(final ImageModel img) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        File image = new File(img.getImagePath());

        if (!checkFileType(image))
            return Observable.empty();

        MultipartBody.Part imagePath = MultipartBody.Part.createFormData("file",
                image.getName(), RequestBody.create(MediaType.parse("image/*"), image));

        return service.uploadPhoto(imagePath, img);
    }

    /**
     * Same multipart upload, sent to the uploadPhotoAsynchronous endpoint and emitting the
     * server's CreatePhotoResponse.
     */
    public Observable<CreatePhotoResponse> uploadPhotoAsynchronous(final ImageModel img) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        File image = new File(img.getImagePath());

        if (!checkFileType(image))
            return Observable.empty();

        MultipartBody.Part imagePath = MultipartBody.Part.createFormData("file",
                image.getName(), RequestBody.create(MediaType.parse("image/*"), image));

        return service.uploadPhotoAsynchronous(imagePath, img);
    }

    /**
     * Blocking upload. Returns null when the file type is rejected, when the transport fails, or
     * when the status is non-2xx (after logging); otherwise returns the parsed
     * CreatePhotoResponse.
     */
    public CreatePhotoResponse uploadPhotoSynchrounous(final ImageModel img) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        File image = new File(img.getImagePath());

        if (!checkFileType(image))
            return null;

        MultipartBody.Part imagePath = MultipartBody.Part.createFormData("file",
                image.getName(), RequestBody.create(MediaType.parse("image/*"), image));

        Call<CreatePhotoResponse> imageUploadCall = service.uploadPhotoSynchronous(imagePath, img);
        Response<CreatePhotoResponse> response = null;

        try {
            response = imageUploadCall.execute();

            if (!response.isSuccessful()) {
                handleErrors(mRetrofit, response, null);
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Enqueues the marker type fetch; enqueue itself does not throw IOException, so every failure
     * arrives through the listener.
     */
    public void getMarkerTypes(final Listener listener) throws IOException {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<List<MarkerType>> call = service.getMarkerTypes();

        call.enqueue(new Callback<List<MarkerType>>() {
            @Override
            public void onResponse(Call<List<MarkerType>> call, Response<List<MarkerType>> response) {
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    handleErrors(mRetrofit, response, listener);
                } else {
                    List<MarkerType> markerTypes = response.body();
                    listener.onApiPostExecute(markerTypes);
                }
            }

            @Override
            public void onFailure(Call<List<MarkerType>> call, Throwable t) {
                t.printStackTrace();

                listener.onApiError(new BasemapError("MarkerTypes failed."));
            }
        });
    }

    /**
     * A non-2xx status throws the BasemapError; a transport IOException is printed and null is
     * returned, so an IOException never reaches the caller.
     */
    public List<FeatureInfoFormattingRule> getFeatureInfoFormattingRules() throws IOException, BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<List<FeatureInfoFormattingRule>> mCall = service.getFeatureInfoFormattingRules();

        try {
            Response<List<FeatureInfoFormattingRule>> mResponse = mCall.execute();

            if (!mResponse.isSuccessful()) {
                throw handleErrors(mRetrofit, mResponse, null);
            }

            return mResponse.body();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Deletes by the image's remote id, sent as a string; returns the HTTP status, or -1 when the
     * request did not complete.
     */
    public int deletePhoto(ImageModel imageModel) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ResponseBody> call = service.deletePhoto(String.valueOf(imageModel.getRemoteId()));

        try {
            Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful()) {
                handleErrors(mRetrofit, response, null);
            }

            return response.code();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public Observable<MarkerModel> createMarker(MarkerModel marker) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        try {
            MarkerModel clone = (MarkerModel)marker.clone();

            clone.setImage(null);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return service.createMarker(marker);
    }

    public Observable<MarkerModel> updateMarker(MarkerModel marker) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.updateMarker(marker);
    }

    /**
     * Unlike deleteOfflineCache and deletePhoto, a non-2xx status throws the BasemapError here; a
     * 2xx status returns its code and a transport failure returns -1.
     */
    public int deleteMarker(long id) throws BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ResponseBody> call = service.deleteMarker(id);

        try {
            Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful()) {
                throw handleErrors(mRetrofit, response, null);
            }

            return response.code();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public Observable<GearDropMarkerModel> createGearDropMarker(GearDropMarkerModel marker) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.createGearDropMarker(marker);
    }

    public Observable<GearDropMarkerModel> updateGearDropMarker(GearDropMarkerModel marker) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.updateGearDropMarker(marker);
    }

    /**
     * Throws on a non-2xx status like deleteMarker, but reports a transport failure as 0 rather
     * than -1.
     */
    public int deleteMeasurement(long marker) throws BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ResponseBody> call = service.deleteMeasurement(marker);

        try {
            Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful()) {
                throw handleErrors(mRetrofit, response, null);
            }

            return response.code();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public Observable<List<BasemapActivity>> getActivities() {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getActivities();
    }

    /**
     * Blocking fetch of marker types grouped into MarkerGroup entries; throws on a non-2xx status.
     */
    public ArrayList<MarkerGroup> getGroupedMarkerTypes() throws BasemapError, IOException {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ArrayList<MarkerGroup>> call = service.getGroupedMarkerTypes();
        Response<ArrayList<MarkerGroup>> response =  call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    /**
     * A 404 is treated as no current gear drop and returns null without logging; any other non-2xx
     * status throws. Example: 404 returns null, while 503 throws a BasemapError with code 503.
     */
    public GearDrop getGearDrop() throws BasemapError, IOException {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<GearDrop> call = service.getGearDrop();
        Response<GearDrop> response =  call.execute();

        if(!response.isSuccessful() && response.code() == 404) {
            return null;
        } else if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    /**
     * Same 404-means-null rule as getGearDrop, for the GearDropModel form.
     */
    public GearDropModel getGearDropModel() throws BasemapError, IOException {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<GearDropModel> call = service.getGearDropModel();
        Response<GearDropModel> response =  call.execute();

        if(!response.isSuccessful() && response.code() == 404) {
            return null;
        } else if(!response.isSuccessful() && response.code() != 200) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    public List<GearDropMarkerModel> getGearDropMarkers() throws IOException, BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<List<GearDropMarkerModel>> call = service.getGearDropMarkers();
        Response<List<GearDropMarkerModel>> response =  call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    public Observable<GearDropModel> getGearDropModelObservable() {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);
        return service.getGearDropModelObservable();
    }

    /**
     * The fetchers from here through getTermsOfUse share one contract: a 2xx status returns the
     * parsed body, any other status throws the handleErrors result, and transport problems throw
     * IOException.
     */
    public List<SubscriptionPlanFeature> getSubscriptionPlanFeatures() throws IOException, BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ArrayList<SubscriptionPlanFeature>> call = service.getSubscriptionPlanFeatures();
        Response<ArrayList<SubscriptionPlanFeature>> response =  call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    public List<Weapon> getWeapons() throws IOException, BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ArrayList<Weapon>> call = service.getWeapons();
        Response<ArrayList<Weapon>> response =  call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    public List<HuntType> getHuntTypes() throws IOException, BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ArrayList<HuntType>> call = service.getHuntTypes();

        Response<ArrayList<HuntType>> response =  call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    public List<Species> getSpecies() throws IOException, BasemapError{
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ArrayList<Species>> call = service.getSpecies();
        Response<ArrayList<Species>> response =  call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    public TermsOfUse getTermsOfUse() throws IOException, BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<TermsOfUse> call = service.getTermsOfUse();
        Response<TermsOfUse> response =  call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    /**
     * Trades a refresh token for a new AccessToken on the shared client; unlike reauthenticate, it
     * sets no activation time on the returned token.
     */
    public AccessToken refreshAccessToken(String refreshToken) throws BasemapError, IOException
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<AccessToken> call = service.refreshAccessTokens(refreshToken);
        Response<AccessToken> response =  call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    /**
     * Refreshes the user's Google id token by silent sign-in and writes the new id token and
     * account id into user. It blocks on Tasks.await, which refuses to run on the main thread;
     * that failure, like any other exception, is only logged and leaves user unchanged.
     */
    public void refreshGoogleToken(UserProfile user)
    {
        Log.d(TAG, "Performing Google silentSignIn");

        // The options request an id token for the configured server client id, plus the email;
        // that id token is what reauthenticate later posts through toPostGoogle.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(application.getApplicationContext(), gso);

        try {
            GoogleSignInAccount account = Tasks.await(mGoogleSignInClient.silentSignIn());

            user.setGoogleToken(account.getIdToken());

            user.setGoogleId(account.getId());

            Log.d(TAG, "Google Token refresh successful");
        }
        catch (Exception e)
        {
            Log.d(TAG, "silentSignIn failed, message: " + e.getLocalizedMessage());
        }
    }

    /**
     * Sends the email list body and returns the BaseMapUser entries the server matches; throws on
     * a non-2xx status.
     */
    public ArrayList<BaseMapUser> checkUserContacts(EmailsPostBody body) throws IOException, BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ArrayList<BaseMapUser>> call = service.checkBaseMapUsers(body);
        Response<ArrayList<BaseMapUser>> response =  call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    public ArrayList<BaseMapUser> search(String query) throws IOException, BasemapError
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ArrayList<BaseMapUser>> call = service.search(query);
        Response<ArrayList<BaseMapUser>> response = call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    /**
     * Requests the given page with a fixed page size of 50.
     */
    public ArrayList<BasemapSearchResult> searchPage(String query, int page) throws IOException, BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ArrayList<BasemapSearchResult>> call = service.searchPage(query, page, 50);
        Response<ArrayList<BasemapSearchResult>> response = call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    /**
     * Registers the FCM token and returns the stored UserDevice. A non-2xx status is logged and
     * gives a null body, and a transport failure returns null, so null is the only failure signal.
     */
    public UserDevice updateFcmToken(FcmPostBody fcmBody) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<UserDevice> call = service.updateFcmToken(fcmBody);
        try {
            Response<UserDevice> response = call.execute();
            if(!response.isSuccessful()) {
                BasemapError e = handleErrors(mRetrofit, response, null);
                try {
                    throw e;
                } catch(BasemapError error)
                {
                    error.printStackTrace();
                }
            }

            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Relays a location message without reporting back: neither a bad status nor a transport
     * failure reaches the caller, since both are only logged or printed.
     */
    public void sendFcm(FcmLocationMessage message) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ResponseBody> call = service.sendFcm(message);
        try {
            Response<ResponseBody> response = call.execute();
            if(!response.isSuccessful()) {
                BasemapError e = handleErrors(mRetrofit, response, null);
                try {
                    throw e;
                } catch(BasemapError error)
                {
                    error.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking follower list; the false flag is fixed here and in the Observable variant below.
     */
    public ArrayList<BaseMapUser> getBasemapUserFollowers() throws IOException, BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ArrayList<BaseMapUser>> call = service.getAllFollowers(false);
        Response<ArrayList<BaseMapUser>> response =  call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    public Observable<ArrayList<BaseMapUser>> getBasemapUserFollowersObservable() {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getAllFollowersObservable(false);
    }

    public Observable<BaseMapUser> getUserFollowingUser(long userId) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getUserFollowingUser(userId);
    }

    public Observable<ActivityLogLikes> getLikes(int postId) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getLikes(postId);
    }

    public Observable<ActivityLogLikes> getTopLikes(int postId, String cursor) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getTopLikes(postId, cursor);
    }

    public Observable<ActivityLogLikes> getNextLikes(int postId, String cursor) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getNextLikes(postId, cursor);
    }

    public Observable<ResponseBody> likePost(int postId) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.likePost(postId);
    }

    public Observable<ResponseBody> deleteLike(int postId) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.deleteLike(postId);
    }

    public Observable<ResponseBody> getCommentLikes(int commentId) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getCommentLikes(commentId);
    }

    public Observable<ResponseBody> commentLikePost(int commentId) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.commentLikePost(commentId);
    }

    public Observable<ResponseBody> deleteCommentLike(int postId, int commentId) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.deleteCommentLike(postId, commentId);
    }

    public Observable<ActivityLogComments> getComments(int postId) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getComments(postId);
    }

    public Observable<ActivityLogComments> getTopComments(int postId, String cursor) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getTopComments(postId, cursor);
    }

    public Observable<ActivityLogComments> getNextComments(int postId, String cursor) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getNextComments(postId, cursor);
    }

    public Observable<Comment> createComment(Comment.CommentPostBody comment) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.createComment(comment);
    }

    public Observable<ResponseBody> updateComment(Comment.CommentUpdateBody comment) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.updateComment(comment);
    }

    public Observable<ResponseBody> deleteComment(long commentId) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.deleteComment(commentId);
    }

    public Observable<ResponseBody> hideComment(long commentId) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.hideComment(commentId);
    }

    public Observable<ResponseBody> showComment(long commentId) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.showComment(commentId);
    }

    public Observable<ResponseBody> reportComment(long commentId, ArrayList<String> ids) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.reportComment(commentId, ids);
    }

    public Observable<BaseMapWhoIFollowAndWhoFollowsMe> getAll() {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getAll();
    }

    public Observable<BaseMapWhoIAmFollowing> getFollowing() {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getFollowing();
    }

    /**
     * Cursor paging: the cursor's position and id are sent as two separate arguments, and the Top
     * and Next variants differ only in the endpoint called.
     */
    public Observable<BaseMapWhoIAmFollowing> getTopFollowing(CursorPosition cursorPosition) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getTopFollowing(cursorPosition.getPosition(), cursorPosition.getId());
    }

    public Observable<BaseMapWhoIAmFollowing> getNextFollowing(CursorPosition cursorPosition) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getNextFollowing(cursorPosition.getPosition(), cursorPosition.getId());
    }

    /**
     * The overloads taking userId query another user's lists with the same cursor scheme.
     */
    public Observable<BaseMapWhoIAmFollowing> getFollowing(long userId) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getFollowing(userId);
    }

    public Observable<BaseMapWhoIAmFollowing> getTopFollowing(long userId, CursorPosition cursorPosition) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getTopFollowing(userId, cursorPosition.getPosition(), cursorPosition.getId());
    }

    public Observable<BaseMapWhoIAmFollowing> getNextFollowing(long userId, CursorPosition cursorPosition) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getNextFollowing(userId, cursorPosition.getPosition(), cursorPosition.getId());
    }

    public Observable<BaseMapWhoFollowsMe> getFollowers() {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getFollowers();
    }

    public Observable<BaseMapWhoFollowsMe> getTopFollowers(CursorPosition cursorPosition) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getTopFollowers(cursorPosition.getPosition(), cursorPosition.getId());
    }

    public Observable<BaseMapWhoFollowsMe> getNextFollowers(CursorPosition cursorPosition) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getNextFollowers(cursorPosition.getPosition(), cursorPosition.getId());
    }

    public Observable<BaseMapWhoFollowsMe> getFollowers(long userId) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getFollowers(userId);
    }

    public Observable<BaseMapWhoFollowsMe> getTopFollowers(long userId, CursorPosition cursorPosition) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getTopFollowers(userId, cursorPosition.getPosition(), cursorPosition.getId());
    }

    public Observable<BaseMapWhoFollowsMe> getNextFollowers(long userId, CursorPosition cursorPosition) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getNextFollowers(userId, cursorPosition.getPosition(), cursorPosition.getId());
    }

    public Observable<BaseMapUser> unfollow(long id) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.unfollow(id);
    }

    /**
     * The Unparsed variants return the raw ResponseBody instead of a parsed BaseMapUser, leaving
     * parsing to the subscriber.
     */
    public Observable<ResponseBody> unfollowUnparsed(long id) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.unfollowUnparsed(id);
    }

    public Observable<ResponseBody> unfollowMultiple(List<Long> ids) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.unfollowMultiple(ids);
    }

    public Observable<BaseMapUser> follow(long id) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);
        return service.follow(id);
    }

    public Observable<ResponseBody> followUnparsed(long id) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.followUnparsed(id);
    }

    public Observable<ResponseBody> followMultiple(List<Long> ids) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.followMultiple(ids);
    }

    public Observable<List<BasemapActivity>> getActivitiesIAmFollowing() {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getActivitiesIAmFollowing();
    }

    public Observable<Integer> followActivity(long id) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.followActivity(id);
    }

    public Observable<Integer> unfollowActivity(long id) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.unfollowActivity(id);
    }

    public Observable<ResponseBody> followMultipleActivities(List<Integer> ids) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.followMultipleActivities(ids);
    }

    public Observable<ResponseBody> unfollowMultipleActivities(List<Integer> ids) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.unfollowMultipleActivities(ids);
    }

    public Observable<BlockedUser> getBlockedUsers() {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getBlockedUsers();
    }

    public Observable<ResponseBody> blockUser(long id) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.blockUser(id);
    }

    public Observable<ResponseBody> unblockUser(long id) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.unblockUser(id);
    }

    public Observable<ResponseBody> reportPost(long id, ArrayList<String> ids) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.reportPost(id, ids);
    }

    public Observable<ResponseBody> hidePost(long id) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.hidePost(id);
    }

    public Observable<ResponseBody> showPost(long id) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.showPost(id);
    }

    public Observable<ResponseBody> deletePost(long id) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.deletePost(id);
    }

    /**
     * Blocking start of sharing with several users at one coordinate; throws on a non-2xx status.
     */
    public ResponseBody startLocationShares(List<String> userIds, double latitude, double longitude) throws IOException, BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ResponseBody> call = service.startLocationShares(userIds, latitude, longitude);
        Response<ResponseBody> response =  call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    public ResponseBody stopLocationShares(List<String> userIds) throws IOException, BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ResponseBody> call = service.removeLocationSharing(userIds);
        Response<ResponseBody> response = call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    /**
     * userId must be a decimal number: Long.valueOf throws NumberFormatException for anything else
     * before any request is made. Example: 42 is sent as 42L, while abc throws.
     */
    public ResponseBody startLocationShare(String userId, double latitude, double longitude) throws IOException, BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ResponseBody> call = service.startLocationShare(Long.valueOf(userId), latitude, longitude);
        Response<ResponseBody> response =  call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    /**
     * Same numeric-id rule as startLocationShare.
     */
    public ResponseBody stopLocationShare(String userId) throws IOException, BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ResponseBody> call = service.removeLocationShare(Long.valueOf(userId));
        Response<ResponseBody> response = call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    /**
     * Wraps the coordinate in a new BaseMapLocation that holds only latitude and longitude; its
     * other fields keep their defaults.
     */
    public ResponseBody startLocationSharing(double latitude, double longitude) throws IOException, BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        BaseMapLocation baseMapLocation = new BaseMapLocation();
        baseMapLocation.setLatitude(latitude);
        baseMapLocation.setLongitude(longitude);
        Call<ResponseBody> call = service.startLocationSharing(baseMapLocation);
        Response<ResponseBody> response =  call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();

    }

    public ResponseBody stopLocationSharing() throws IOException, BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ResponseBody> call = service.stopLocationSharing();
        Response<ResponseBody> response = call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();

    }

    public Observable<UserSetting> updateSettings(long id, String value) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.updateSettings(id, value);
    }

    public Observable<ArrayList<UserSetting>> getUserSettings() {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getUserSettings();
    }

    /**
     * Raw Observable: the element type is unchecked, so subscribers cast what they receive.
     */
    public Observable createSettings(long id, String value) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.createSettings(id, value);
    }

    public ResponseBody locationShare(BaseMapLocation location) throws IOException, BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ResponseBody> call = service.locationShare(location);
        Response<ResponseBody> response = call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();

    }

    public ResponseBody sendNotificaiton(FireBaseNotification fireBaseNotification) throws IOException, BasemapError {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<ResponseBody> call = service.sendFireBaseNotification(fireBaseNotification);
        Response<ResponseBody> response = call.execute();

        if(!response.isSuccessful()) {
            throw handleErrors(mRetrofit, response, null);
        }

        return response.body();
    }

    public Observable<ActivityLogResponse> getActivityLogs(String cursor, boolean f) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getActivityLogs(cursor, f);
    }

    public Observable<ActivityLogResponse> getActivityLogs(String cursor, String type, boolean f) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getActivityLogs(cursor, type, f);
    }

    public Observable<ActivityLogResponse> getNextActivityLog(String cursor, String type, boolean f) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getNextActivityLog(cursor, type, f);
    }

    public Observable<ResponseBody> getGeoJson(String id) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getGeoJson(id);
    }

    public Observable<ImageModel> getImage(String id) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getImage(id);
    }

    /**
     * Chooses the service overload by units: a null imperialOrUnited uses the variant without a
     * units argument. Both pass two single-space strings as the first two arguments, as
     * getWeatherForLocationCall and both getWeatherAllForLocation methods do.
     */
    public Observable<WeatherObservation> getWeatherForLocation(double lat, double lon, int accuracy, String imperialOrUnited) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Observable<WeatherObservation> weatherObservableObservable;

        if (imperialOrUnited == null) {
            weatherObservableObservable = service.getWeatherForLocation(" ", " ", lat, lon, accuracy);
        } else {
            weatherObservableObservable = service.getWeatherForLocation(" ", " ", lat, lon, accuracy, imperialOrUnited);
        }
        return weatherObservableObservable;
    }

    public Observable<WeatherObservation> getHourlyWeatherForLocation(double lat, double lon, int days) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getHourlyWeatherForLocation(lat, lon, days);
    }

    public Observable<Celestial> getCelestialForLocation(double lat, double lon, int days, String units) {
        return mRetrofit.create(IBaseMapService.class).getCelestialForLocation(lat, lon, days, units);
    }

    /**
     * Blocking form of getWeatherForLocation. Returns null on a non-2xx status (logged), a
     * transport failure, or any other exception such as a parse error, which is logged with a
     * fallback message when it carries none.
     */
    public WeatherObservation getWeatherForLocationCall(double lat, double lon, int accuracy, String imperialOrUnited) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        WeatherObservation weatherSummary = null;

        Call<WeatherObservation> weatherObservableObservable;

        if (imperialOrUnited == null) {
            weatherObservableObservable = service.getWeatherForLocationCall(" ", " ", lat, lon, accuracy);
        } else {
            weatherObservableObservable = service.getWeatherForLocationCall(" ", " ", lat, lon, accuracy, imperialOrUnited);
        }

        try {
            Response<WeatherObservation> response = weatherObservableObservable.execute();
            if (!response.isSuccessful()) {
                handleErrors(mRetrofit, response, null);
            }
            weatherSummary = response.body();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            Log.e(TAG, e.getMessage() == null ? "Unknown error during loading weather." : e.getMessage(), e);
        }

        return weatherSummary;
    }

    public io.reactivex.Observable<WeatherFullInfo> getWeatherAllForLocation(double latitude, double longitude, String imperialOrUnited) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        if (imperialOrUnited == null) {
            return service.getWeatherAllForLocation(" ", " ", latitude, longitude);
        } else {
            return service.getWeatherAllForLocation(" ", " ", latitude, longitude, imperialOrUnited);
        }
    }

    /**
     * Blocking hourly wind forecast with the same null-on-any-failure contract as
     * getWeatherForLocationCall.
     */
    public List<WindCast> getWindCastHourlySync(Double lat, Double lon, Integer days) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);
        Call<List<WindCast>> call = service.getWindCastHourlyCall(lat, lon, days);

        try {
            Response<List<WindCast>> response = call.execute();
            if (!response.isSuccessful()) {
                handleErrors(mRetrofit, response, null);
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            Log.e(TAG, e.getMessage() == null ? "Unknown error during loading hourly windcast." : e.getMessage(), e);
        }
        return null;
    }

    /**
     * Daily counterpart of getWindCastHourlySync, with the same contract.
     */
    public List<WindCast> getWindCastDailySync(Double lat, Double lon, Integer days) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);
        Call<List<WindCast>> call = service.getWindCastDailyCall(lat, lon, days);

        try {
            Response<List<WindCast>> response = call.execute();
            if (!response.isSuccessful()) {
                handleErrors(mRetrofit, response, null);
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            Log.e(TAG, e.getMessage() == null ? "Unknown error during loading hourly windcast." : e.getMessage(), e);
        }
        return null;
    }

    /**
     * Blocking form of getWeatherAllForLocation, with the same unit-based overload choice and
     * null-on-any-failure contract.
     */
    public WeatherFullInfo getWeatherAllForLocationCall(double latitude, double longitude, String imperialOrUnited) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        WeatherFullInfo weatherFullInfo = null;

        Call<WeatherFullInfo> responseObservable;
        if (imperialOrUnited == null) {
            responseObservable = service.getWeatherAllForLocationCall(" ", " ", latitude, longitude);
        } else {
            responseObservable = service.getWeatherAllForLocationCall(" ", " ", latitude, longitude, imperialOrUnited);
        }

        try {
            Response<WeatherFullInfo> response = responseObservable.execute();
            if (!response.isSuccessful()) {
                handleErrors(mRetrofit, response, null);
            }
            weatherFullInfo = response.body();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            Log.e(TAG, e.getMessage() == null ? "Unknown error during loading all weather." : e.getMessage(), e);
        }
        return weatherFullInfo;
    }

    public Observable<WeatherObservation> getWeatherSidebar(double lat, double lon) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getWeatherSidebar(lat, lon);
    }

    public Observable<ResponseBody> unlockGearDropContestMarker(int gearDropId, int markerTypeId)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.unlockGearDropContestMarker(gearDropId, markerTypeId);
    }

    public Observable<ResponseBody> unlockGearDropHint(int gearDropId, int contestMarkerTypeId)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.unlockGearDropHint(gearDropId, contestMarkerTypeId);
    }

    public Observable<ResponseBody> refer(String email, int os) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);
        return service.refer(email, os);
    }

    public Observable<ResponseBody> permanentlyUnlockContestMarkerType(String stripeToken, int contestMarkerTypeId)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.permanentlyUnlockContestMarkerType(stripeToken, contestMarkerTypeId);
    }

    public Observable<List<State>> getStates() {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getStates();
    }

    public Observable<State> getStateByLatLng(double lat, double lng){
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getStateByLatLng(lat, lng);
    }

    public Observable<List<HuntTypes>> getAllHuntTypes(){
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getAllHuntTypes();
    }

    public Observable<List<SpeciesType>> getAllSpeciesTypes(int id){
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getAllSpeciesTypes(id);
    }

    public Observable<List<Trap>> getAllTrapTypes(int id){
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getAllTrapTypes(id);
    }

    public Observable<List<SpeciesType>> getAllSpecies() {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getAllSpecies();
    }

    public Observable<List<Trap>> getAllTraps() {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getAllTraps();
    }

    public Observable<List<Vendor>> getVendorsForLayerNode(int id, boolean geo) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getVendorsForLayerNode(id, geo);
    }

    /**
     * Nulls become empty strings, so the service never receives null for either filter; for
     * example, since null and type null go out as two empty values.
     */
    public Observable<JournalNotificationResult> getJournalNotifications(String since, String type) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        if(since == null) {
            since = "";
        }
        if(type == null) {
            type = "";
        }

        return service.getJournalNotifications(since, type);
    }

    public Observable<ResponseBody> deleteAllJournalNotifications() {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.deleteAllJournalNotifications();
    }

    /**
     * The result is wrapped in Response, so the subscriber sees the status code and headers, and
     * non-2xx results are emitted as values rather than signalled as errors.
     */
    public Observable<Response<ResponseBody>> getBasemapLandowners(String alias, double latitude, double longitude, String state, int countyId) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getBasemapLandowners(alias, latitude, longitude, state, countyId);
    }

    public Observable<ResponseBody> getParcelGeometry(int parcelId) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getParcelGeometry(parcelId);
    }

    /**
     * Downloads an offline cache zip, or a byte range of it, on a private client without
     * BasemapInterceptor. Returns the open body, which the caller must read and close, or null
     * when execution fails with an IOException.
     */
    public ResponseBody downloadCacheZipFile(String fileName, AtomicReference<Call<ResponseBody>> fileCall, long from, long to) throws IOException, BasemapError {

        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        // A range is applied only when to is nonzero, so to = 0 means the whole file whatever from
        // is. Example: from 1048576 and to 2097151 build a ContentRangeInterceptor with those
        // bounds, while from 1048576 and to 0 download from the start.
        if(to != 0) {
            ContentRangeInterceptor rangeInterceptor = new ContentRangeInterceptor(from, to);
            builder.addInterceptor(rangeInterceptor);
        }

        OkHttpClient client = builder.build();

        final Retrofit retrofit = new Retrofit
                .Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BuildConfig.API_URL)
                .client(client)
                .build();

        IBaseMapService service = retrofit.create(IBaseMapService.class);

        // The call is published through fileCall before it executes, so another thread holding the
        // same reference can reach the running call; cancelling it makes execute throw
        // IOException, and the method then returns null.
        fileCall.set(service.downloadCacheZipFile(fileName));

        try {
            if (fileCall.get() != null) {

                Response<ResponseBody> response = fileCall.get().execute();

                if(!response.isSuccessful()) {
                    throw handleErrors(retrofit, response, null);
                }

                return response.body();
            } else {
                throw new IOException("DownloadCacheZipFile - Call reference is null!");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Observable<ChangesResponse> getVendorObjects(int id, int since, int until) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getVendorObjects(id, since, until);
    }

    /**
     * Looks up the login type for an email on a private interceptor-equipped client. Like
     * resetPassword, success passes the whole Response and a transport failure calls onApiError
     * with null.
     */
    public void getLoginType(String email, final Listener listener)
    {
        OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new BasemapInterceptor()).build();

        final Retrofit retrofit = new Retrofit
                .Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BuildConfig.API_URL)
                .client(client)
                .build();

        IBaseMapService service = retrofit.create(IBaseMapService.class);

        Call<ResponseBody> call = service.getLoginType(email);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && !response.isSuccessful() && response.errorBody() != null) {
                    handleErrors(mRetrofit, response, listener);
                } else {
                    listener.onApiPostExecute(response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();

                listener.onApiError(null);
            }
        });

    }

    public Observable<List<GearDropModel>> getPastDrops(int page, int limit)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getPastDrops(page, limit);
    }

    public Observable<List<GearDropRank>> getGearDropRank(int page, int limit)
    {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getGearDropRank(page, limit);
    }

    public Observable<GearDropStreak> getGearDropStreak() {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getGearDropStreak();
    }

    /**
     * Emits an untyped Object, so the subscriber must check its runtime type.
     */
    public Observable<Object> getGearDropRankPercentage(int percentage) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getGearDropRankPercentage(percentage);
    }

    public Observable<BaseMapDeepLink> getDeepLink(String hash) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getDeepLink(hash);
    }

    public Observable<List<WindCast>> getWindCastHourly(Double lat, Double lon, Integer days) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getWindCastHourly(lat, lon, days);
    }

    public Observable<List<WindCast>> getWindCastDaily(Double lat, Double lon, Integer days) {
        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        return service.getWindCastDaily(lat, lon, days);
    }

    /**
     * Reads one server setting by key and returns the value of the first entry. Returns null when
     * the list is empty or missing, on a non-2xx status (logged), or on any exception; entries
     * after the first are ignored.
     */
    public String getServerSettings(String key) {

        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        List<ServerSettings> list;

        Call<List<ServerSettings>> mCall = service.getServerSettings(key);

        try {
            Response<List<ServerSettings>> mResponse = mCall.execute();
            if (!mResponse.isSuccessful()) {
                handleErrors(mRetrofit, mResponse, null);
            }
            list = mResponse.body();
            if(list != null && !list.isEmpty()) {

                return list.get(0).getValue();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            Log.e(TAG, e.getMessage() == null ? "Unknown error during loading cache configuration" : e.getMessage(), e);
        }

        return null;
    }

    /**
     * getServerSettings with the fixed key GlobalRescuePhone, with the same contract.
     */
    public String getGlobalRescuePhone() {

        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        List<ServerSettings> list;

        Call<List<ServerSettings>> mCall = service.getServerSettings("GlobalRescuePhone");

        try {
            Response<List<ServerSettings>> mResponse = mCall.execute();
            if (!mResponse.isSuccessful()) {
                handleErrors(mRetrofit, mResponse, null);
            }
            list = mResponse.body();
            if(list != null && !list.isEmpty()) {

                return list.get(0).getValue();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            Log.e(TAG, e.getMessage() == null ? "Unknown error during loading cache configuration" : e.getMessage(), e);
        }

        return null;
    }

    /**
     * The same lookup for the OfflineCacheConfig key; the value is returned as the raw string,
     * without parsing.
     */
    public String getOfflineCacheSettings() {

        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        List<ServerSettings> list;

        Call<List<ServerSettings>> mCall = service.getServerSettings("OfflineCacheConfig");

        try {
            Response<List<ServerSettings>> mResponse = mCall.execute();
            if (!mResponse.isSuccessful()) {
                handleErrors(mRetrofit, mResponse, null);
            }
            list = mResponse.body();
            if(list != null && !list.isEmpty()) {

                return list.get(0).getValue();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            Log.e(TAG, e.getMessage() == null ? "Unknown error during loading cache configuration" : e.getMessage(), e);
        }

        return null;
    }

    /**
     * Returns the style document as a generic map, or null on any failure; a non-2xx status is
     * logged and gives a null body.
     */
    public Map<Object, Object> getLayerStyle(String key) {

        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Call<Map<Object, Object>> mCall = service.getLayerStyle(key);

        try {
            Response<Map<Object, Object>> mResponse = mCall.execute();
            if (!mResponse.isSuccessful()) {
                handleErrors(mRetrofit, mResponse, null);
            }
            return mResponse.body();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            Log.e(TAG, e.getMessage() == null ? "Unknown error during downloading layer style" : e.getMessage(), e);
        }

        return null;
    }

    /**
     * Collects the String keys of the sprite map in the map's iteration order and skips any key
     * that is not a String. A non-2xx status leaves sprites null, and the NullPointerException
     * from keySet lands in the generic catch, so every failure path ends in null.
     */
    public List<String> downloadVectorStylesSpritesList() {

        IBaseMapService service = mRetrofit.create(IBaseMapService.class);

        Map<Object, Object> sprites;

        Call<Map<Object, Object>> mCall = service.getVectorStylesSprites();

        try {
            Response<Map<Object, Object>> mResponse = mCall.execute();
            if (!mResponse.isSuccessful()) {
                handleErrors(mRetrofit, mResponse, null);
            }
            sprites = mResponse.body();

            List<String> spriteNames = new ArrayList<>();

            for(Object key : sprites.keySet().toArray()) {
                if( key instanceof String ) {
                    spriteNames.add((String) key);
                }
            }

            return spriteNames;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            Log.e(TAG, e.getMessage() == null ? "Unknown error during downloading vector styles sprites" : e.getMessage(), e);
        }

        return null;
    }

    /**
     * Downloads one sprite image by file name and passes its byte stream, with application, to
     * FileUtil.INSTANCE.storeSpriteImage; that call's result becomes the return value. Error
     * statuses are logged with the handleErrors message and transport failures are printed, both
     * returning false.
     */
    public boolean downloadAndSaveSpriteImage(String fileName) {

        boolean writeToDisk = false;

        IBaseMapService service = mRetrofit.create(IBaseMapService.class);
        Call<ResponseBody> responseCall = service.downloadVectorStylesImage(fileName);

        try {
            Response<ResponseBody> response = responseCall.execute();

            if (response.isSuccessful()) {

                writeToDisk = FileUtil.INSTANCE.storeSpriteImage(application, fileName, response.body().byteStream());

            } else {
                BasemapError e = handleErrors(mRetrofit, response, null);

                Log.e(TAG, e.getMessage() == null ? "Unknown error during downloading vector styles sprites" : e.getMessage(), e);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return writeToDisk;
    }

    /**
     * Blocking account deletion: true only for a 2xx status; error statuses are logged and
     * transport failures are printed, both returning false.
     */
    public boolean deleteUserAccount() {

        Call<ResponseBody> mCall = mRetrofit.create(IBaseMapService.class).deleteUserAccount();

        try {
            Response<ResponseBody> mResponse = mCall.execute();

            if (mResponse.isSuccessful()) {

                return true;

            } else {
                BasemapError e = handleErrors(mRetrofit, mResponse, null);

                Log.e(TAG, e.getMessage() == null ? "Unknown error during deleting an account" : e.getMessage(), e);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }
}
