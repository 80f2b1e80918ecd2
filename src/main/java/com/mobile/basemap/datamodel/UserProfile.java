/*
 * Holds one user's account and profile data as a mutable bean that moves between the network
 * layer, the sign-in flows and Android components. Instances come from factories: fromResponse
 * copies a server ProfileResponse, fromJson and fromGoogleAccount build partial profiles from
 * Facebook JSON or a Google account, and the newInstance overloads prepare credential or sign-up
 * profiles. For outgoing requests, toPost, toPostGoogle and toPutMergeBody project the profile
 * into the nested body classes, each carrying only the fields one call needs. Parcelable support
 * lets the whole object cross Android component boundaries, which requires writeToParcel and the
 * Parcel constructor to stay in lockstep, field by field and type by type.
 */
package com.mobile.basemap.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mobile.basemap.api.JSONUtils;
import com.mobile.basemap.api.responses.ProfileResponse;
import com.mobile.basemap.api.token.AccessToken;
import com.mobile.basemap.datamodel.enums.LoginProviderEnum;
import com.mobile.basemap.datamodel.enums.ProfileStatusEnum;
import com.mobile.basemap.datamodel.enums.TrialStatusEnum;
import com.mobile.basemap.datamodel.facebook.FacebookProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class UserProfile implements Parcelable, Cloneable {
    @Expose
    private String deviceId;
    @Expose
    private AccessToken accessToken;
    @Expose
    private String id;
    @Expose
    private boolean enabled;
    @Expose
    private String phone;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    private int termsId;
    @Expose
    private String firstName;
    @Expose
    private String lastName;
    @Expose
    private String city;
    @Expose
    private String stateId;
    /**
     * Defaults to 1 and only travels through the Parcel; getRoleId, setRoleId and fromResponse use
     * the separate RoleId field instead, so the two ints can hold different values.
     */
    @Expose
    private int roleId = 1;

    /**
     * Set only by the Parcel constructor in this class and never derived from userSubscription,
     * which isSubscribedToPro inspects instead.
     */
    @Expose
    private boolean isPro;
    @Expose
    private List<UserSubscriptionPlan> userSubscription;
    /**
     * Gson maps this field to the capitalized "Password" key, while setPassword is annotated for
     * Jackson with the lowercase "password", so the key in use depends on which library handles
     * the object.
     */
    @Expose
    @SerializedName("Password")
    private String password;
    @Expose
    private String hunts;
    @Expose
    private String image_is_public;
    private String mobile_is_public;
    @Expose
    private String email_is_public;
    @Expose
    private String country_id;
    @Expose
    private String photoId;
    @Expose
    private String country_name;
    @Expose
    private FacebookProfile facebookProfile;
    @Expose
    private UserDevice[] userDevice;
    @Expose
    private String imageProfileUrl;
    @Expose
    private String fullName;
    @Expose
    private String stateName;
    @Expose
    private String fbToken;
    @Expose
    private String googleToken;
    @Expose
    private String googleId;
    /**
     * The int that getRoleId returns and setRoleId writes; it differs from roleId above only by
     * the case of its first letter.
     */
    @Expose
    private int RoleId;
    @Expose
    private String profile_image_id;
    @Expose
    private int usersFollowing;
    @Expose
    private int usersFollowingMe;
    @Expose
    private LoginProviderEnum loginProvider;
    @Expose
    private ProfileStatusEnum profileStatus;
    @Expose
    private TrialStatusEnum trialStatus;
    @Expose
    private String attributionId;
    @Expose
    private String externalLoginId;
    @Expose
    private String address1;
    @Expose
    private String address2;
    @Expose
    private String dateOfBirth;
    @Expose
    private String zip;
    @Expose
    private String created;

    public UserProfile() {
    }

    /**
     * Reads fields back in the exact order writeToParcel wrote them; Parcel data carries no field
     * names, so inserting, removing or reordering a read without the matching write shifts every
     * later value into the wrong field. Enums arrive as ordinals with -1 meaning null, and
     * booleans as a byte where any non-zero value is true.
     */
    protected UserProfile(Parcel in) {
        id = in.readString();
        profile = in.readString();
        // Rebuilds the list through UserSubscriptionPlan.CREATOR; a null list written by
        // writeTypedList comes back as null rather than as an empty list.
        userSubscription = in.createTypedArrayList(UserSubscriptionPlan.CREATOR);
        fbToken = in.readString();
        deviceId = in.readString();
        roleId = in.readInt();
        facebookProfile = in.readParcelable(FacebookProfile.class.getClassLoader());
        accessToken = in.readParcelable(AccessToken.class.getClassLoader());
        userDevice = in.createTypedArray(UserDevice.CREATOR);
        termsId = in.readInt();
        password = in.readString();
        stateId = in.readString();
        mobile_is_public = in.readString();
        phone = in.readString();
        enabled = in.readByte() != 0;
        city = in.readString();
        country_id = in.readString();
        hunts = in.readString();
        RoleId = in.readInt();
        profile_image_id = in.readString();
        email_is_public = in.readString();
        photoId = in.readString();
        imageProfileUrl = in.readString();
        stateName = in.readString();
        country_name = in.readString();
        fullName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        image_is_public = in.readString();
        email = in.readString();
        int tmpLoginProvider = in.readInt();
        // The ordinal indexes values() directly. Example: a null provider was written as -1 and
        // reads back as null; a written ordinal 2 reads back as values()[2].
        loginProvider = tmpLoginProvider == -1 ? null : LoginProviderEnum.values()[tmpLoginProvider];
        int tmpTrialStatus = in.readInt();
        // A null trialStatus survives the round trip as null; getTrialStatus then reports Never
        // rather than null.
        trialStatus = tmpTrialStatus == -1 ? null : TrialStatusEnum.values()[tmpTrialStatus];
        int tmpProfileStatus = in.readInt();
        profileStatus = tmpProfileStatus == -1 ? null : ProfileStatusEnum.values()[tmpProfileStatus];
        googleToken = in.readString();
        googleId = in.readString();
        attributionId = in.readString();
        isPro = in.readByte() != 0;
        usersFollowing = in.readInt();
        usersFollowingMe = in.readInt();
        externalLoginId = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        dateOfBirth = in.readString();
        zip = in.readString();
        created = in.readString();
    }

    /**
     * Object.clone makes a shallow copy: the clone shares the same AccessToken, FacebookProfile,
     * subscription list and device array as the original, so mutating one of those objects is
     * visible through both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays;
     * creation delegates to the protected Parcel constructor.
     */
    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    public LoginProviderEnum getLoginProvider() {
        return loginProvider;
    }

    public void setLoginProvider(LoginProviderEnum loginProvider) {
        this.loginProvider = loginProvider;
    }

    /**
     * Never returns null: an unset status is reported as TrialStatusEnum.Never, while the field
     * itself keeps null and is parcelled as -1.
     */
    public TrialStatusEnum getTrialStatus() {
        return trialStatus == null ? TrialStatusEnum.Never : trialStatus;
    }

    public void setTrialStatus(TrialStatusEnum trialStatus) {
        this.trialStatus = trialStatus;
    }

    public ProfileStatusEnum getProfileStatus() {
        return profileStatus;
    }

    public void setProfileStatus(ProfileStatusEnum profileStatus) {
        this.profileStatus = profileStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsersFollowing(int usersFollowing) {
        this.usersFollowing = usersFollowing;
    }

    public int getUsersFollowingMe() {
        return usersFollowingMe;
    }

    public void setUsersFollowingMe(int usersFollowingMe) {
        this.usersFollowingMe = usersFollowingMe;
    }

    public int getUsersFollowing() {
        return usersFollowing;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns this so the factories can chain setters, as fromJson and fromGoogleAccount do; many
     * other setters here return void and cannot be chained.
     */
    public UserProfile setEmail(String email) {
        this.email = email;
        return this;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getCountry_id() {
        return country_id;
    }

    public String getHunts() {
        return hunts;
    }

    /**
     * Reads RoleId, not the lowercase roleId that defaults to 1.
     */
    public int getRoleId() {
        return RoleId;
    }

    public String getProfile_image_id() {
        return profile_image_id;
    }

    public String getEmail_is_public() {
        return email_is_public;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getImageProfileUrl() {
        return imageProfileUrl;
    }

    public String getStateName() {
        return stateName;
    }

    public String getCountry_name() {
        return country_name;
    }

    public UserProfile setImageProfileUrl(String imageProfileUrl) {
        this.imageProfileUrl = imageProfileUrl;
        return this;
    }

    /**
     * Jackson maps the "state_name" key to this setter; Gson ignores this annotation and reads the
     * stateName field directly.
     */
    @JsonProperty("state_name")
    public UserProfile setStateName(String stateName) {
        this.stateName = stateName;
        return this;
    }

    @JsonProperty("country_name")
    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    @JsonProperty("fullName")
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Derives the name from firstName and lastName and ignores the stored fullName field. Example:
     * first "Jo" with last null gives "Jo"; both null gives ""; "Jo" and "Ray" give "Jo Ray". Only
     * the both-present case inserts the space, so no leading or trailing space appears.
     */
    public String getFullName() {
        if (firstName != null && lastName == null) return firstName;
        if (firstName == null && lastName != null) return lastName;
        if (firstName == null) return "";
        else
            return firstName + " " + lastName;
    }

    /**
     * Declared here but written second to the Parcel and read second in the Parcel constructor;
     * its place among the fields does not matter, only its place in those two methods.
     */
    @Expose
    private String profile;

    public String getPassword() {
        return password;
    }

    @JsonProperty("password")
    public void setPassword(String password) {
        this.password = password;
    }

    public String getStateId() {
        return stateId;
    }

    public String getFirstName() {
        return firstName;
    }

    public UserProfile setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public UserProfile setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    /**
     * Returns false for a null or empty list; otherwise scans in list order and returns true as
     * soon as any plan's id equals 44 or 4. Example: plans with ids 7 and 4 give true at the
     * second item; plans 7 and 9 give false after the loop.
     */
    public boolean isSubscribedToPro() {
        if (userSubscription == null || userSubscription.isEmpty()) return false;
        else {
            for (UserSubscriptionPlan item : userSubscription) {
                if (item.getSubscriptionPlanId() == 44 || item.getSubscriptionPlanId() == 4)
                    return true;
            }
            return false;
        }
    }



    /**
     * Copies a server response field by field into a new profile. fullName is stored as first
     * name, a space and last name, although getFullName recomputes the name from the parts.
     * Tokens, device data and the Facebook profile are not part of the response mapping and stay
     * unset.
     */
    public static UserProfile fromResponse(ProfileResponse profileResponse) {
        final UserProfile userProfile = new UserProfile();
        userProfile.setId(profileResponse.getId());
        userProfile.setEmail(profileResponse.getEmail());
        userProfile.setFirstName(profileResponse.getFirstName());
        userProfile.setLastName(profileResponse.getLastName());
        userProfile.setFullName(profileResponse.getFirstName() + " " + profileResponse.getLastName());
        userProfile.setStateId(profileResponse.getStateId());
        userProfile.setPhone(profileResponse.getPhone());
        userProfile.setTermsId(profileResponse.getTermsId());
        userProfile.setRoleId(profileResponse.getRoleId());
        userProfile.setEnabled(profileResponse.getEnabled());
        userProfile.setAccessToken(profileResponse.getAccessToken());
        userProfile.setUserSubscription(profileResponse.getUserSubscriptions());
        userProfile.setCity(profileResponse.getCity());
        userProfile.setPhotoId(profileResponse.getPhotoId());
        userProfile.setUsersFollowingMe(profileResponse.getUsersFollowingMe());
        userProfile.setUsersFollowing(profileResponse.getUsersFollowing());
        // The three enum ids are used as indexes into values(): any id below 1 picks the first
        // constant and every other id is used as is, so ids must stay below each enum's constant
        // count. Example: loginProviderId 0 or -1 picks values()[0], 3 picks values()[3].
        userProfile.setLoginProvider(
                LoginProviderEnum.values()[profileResponse.getLoginProviderId() < 1 ? 0 :
                        profileResponse.getLoginProviderId()]);
        userProfile.setProfileStatus(ProfileStatusEnum.values()[profileResponse.getProfileStatus() < 1
                ? 0 : profileResponse.getProfileStatus()]);
        userProfile.setTrialStatus(TrialStatusEnum.values()[profileResponse.getTrialStatus() < 1
                ? 0 : profileResponse.getTrialStatus()]);
        userProfile.setAttributionId(profileResponse.getAttributionId());
        userProfile.setExternalLoginId(profileResponse.getExternalLoginId());
        userProfile.setAddress1(profileResponse.getAddress1());
        userProfile.setAddress2(profileResponse.getAddress2());
        userProfile.setCreated(profileResponse.getCreated());
        userProfile.setDateOfBirth(profileResponse.getDateOfBirth());
        userProfile.setZip(profileResponse.getZip());
        return userProfile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    /**
     * Builds a minimal profile holding only email, password and device id; every other field keeps
     * its default.
     */
    public static UserProfile newInstance(String email, String password, String deviceId) {
        final UserProfile userProfile = new UserProfile();
        userProfile.setEmail(email);
        userProfile.setPassword(password);
        userProfile.setDeviceId(deviceId);
        return userProfile;
    }

    /**
     * Same as the three-argument overload, plus the external login id that the longer sign-up
     * overloads also accept.
     */
    public static UserProfile newInstance(String email, String password, String deviceId, String externalId) {
        final UserProfile userProfile = new UserProfile();
        userProfile.setEmail(email);
        userProfile.setPassword(password);
        userProfile.setDeviceId(deviceId);
        userProfile.setExternalLoginId(externalId);
        return userProfile;
    }

    /**
     * Parses the JSON with the shared Gson instance into a FacebookProfile, keeps it on the
     * profile, which makes isFacebookLogin true, and copies picture URL, names, email and state
     * from it. The picture, its data and the URL are dereferenced without checks, so the JSON must
     * contain that nested picture data. fbToken is not set here; PostBody reads whatever
     * setFbToken stored.
     */
    public static UserProfile fromJson(final JSONObject jsonObject) {
        final FacebookProfile facebookProfile = JSONUtils.GSON.fromJson(jsonObject.toString(), FacebookProfile.class);
        return new UserProfile()
                .setImageProfileUrl(facebookProfile.getPicture().getData().getUrl())
                .facebookProfile(facebookProfile)
                .setFirstName(facebookProfile.getFirst_name())
                .setLastName(facebookProfile.getLast_name())
                .setEmail(facebookProfile.getEmail())
                .setStateName(facebookProfile.getState());
    }

    /**
     * Uses an empty string when the account has no photo URL, so imageProfileUrl is never null on
     * this path. The Google token and id are not taken from the account here; isGoogleLogin stays
     * false until setGoogleToken stores a non-empty token.
     */
    public static UserProfile fromGoogleAccount(final GoogleSignInAccount account){
        final String photoUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "";
        return new UserProfile()
                .setImageProfileUrl(photoUrl)
                .setFirstName(account.getGivenName())
                .setLastName(account.getFamilyName())
                .setEmail(account.getEmail());
    }

    /**
     * Chainable setter used by fromJson; setFaceBookProfile sets the same field without returning
     * this.
     */
    public UserProfile facebookProfile(FacebookProfile facebookProfile) {
        this.facebookProfile = facebookProfile;
        return this;
    }

    public void setFbToken(String token) {
        fbToken = token;
    }

    public void setGoogleToken(final String googleToken){
        this.googleToken = googleToken;
    }

    public void setGoogleId(final String googleId) {
        this.googleId = googleId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setAttributionId(String code) {
        attributionId = code;
    }

    public String getAttributionId() {
        return attributionId;
    }


    public void setExternalLoginId(String externalLoginId) {
        this.externalLoginId = externalLoginId;
    }

    /**
     * Each call builds a new body from the current field values, so later changes to this profile
     * do not alter a body already built.
     */
    public PostBody toPost()
    {
        return new PostBody(this);
    }

    public PostGoogleBody toPostGoogle() {
        return new PostGoogleBody(this);
    }

    public PutMergeBody toPutMergeBody() {
        return new PutMergeBody(this);
    }

    /**
     * Plain cast for payloads already known to be a UserProfile: null passes through as null and
     * any other type throws ClassCastException.
     */
    public static UserProfile from(final Object payload) {
        return (UserProfile) payload;
    }

    /**
     * Copies only names, email, phone and subscriptions. Arrays.asList gives a fixed-size view of
     * the array, so wrapping it in a new ArrayList yields a list that can grow and no longer
     * writes through to the source array; the array itself must not be null. Example: a source
     * array of two plans becomes a two-element ArrayList.
     */
    public static UserProfile from(final BaseMapUser baseMapUser) {
        UserProfile profile = new UserProfile();
        profile.setFirstName(baseMapUser.getFirstName());
        profile.setLastName(baseMapUser.getLastName());
        profile.setEmail(baseMapUser.getEmail());
        profile.setPhone(baseMapUser.getPhone());
        profile.setUserSubscription(new ArrayList<UserSubscriptionPlan>(Arrays.asList(baseMapUser.getUserSubscriptions())));
        return profile;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    /**
     * Builds a sign-up profile from names, credentials and one device; the device is wrapped in a
     * one-element array because userDevice is an array field.
     */
    public static UserProfile newInstance(
            UserDevice userDevice,
            String firstName,
            String lastName,
            String password,
            String email,
            boolean getPush) {
        final UserProfile userProfile = new UserProfile();
        userProfile.setFirstName(firstName);
        userProfile.setLastName(lastName);
        userProfile.setEmail(email);
        userProfile.setPassword(password);
        userProfile.setUserDevice(new UserDevice[]{userDevice});
        return userProfile;
    }

    /**
     * Same as the previous overload, plus an external login id.
     */
    public static UserProfile newInstance(
            UserDevice userDevice,
            String firstName,
            String lastName,
            String password,
            String email,
            boolean getPush, String externalLoginId) {
        final UserProfile userProfile = new UserProfile();
        userProfile.setFirstName(firstName);
        userProfile.setLastName(lastName);
        userProfile.setEmail(email);
        userProfile.setPassword(password);
        userProfile.setUserDevice(new UserDevice[]{userDevice});
        userProfile.setExternalLoginId(externalLoginId);
        return userProfile;
    }

    /**
     * Keyed on facebookProfile being set, which fromJson, facebookProfile and setFaceBookProfile
     * do, and not on fbToken.
     */
    public boolean isFacebookLogin() {
        return facebookProfile != null;
    }

    /**
     * True only for a non-null, non-empty token, so an empty string counts as no Google login.
     */
    public boolean isGoogleLogin() {
        return googleToken != null && googleToken.length() > 0;
    }

    public FacebookProfile getFacebookProfile() {
        return facebookProfile;
    }

    public String getFbToken() {
        return fbToken;
    }

    public String getGoogleToken() { return googleToken; }

    public String getGoogleId() { return googleId; }

    public void setMobile_is_public(String mobile_is_public) {
        this.mobile_is_public = mobile_is_public;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public void setHunts(String hunts) {
        this.hunts = hunts;
    }


    /**
     * Writes RoleId and leaves the lowercase roleId, which is parcelled separately, at its value,
     * 1 by default.
     */
    public void setRoleId(int roleId) {
        RoleId = roleId;
    }

    public void setProfile_image_id(String profile_image_id) {
        this.profile_image_id = profile_image_id;
    }


    public void setEmail_is_public(String email_is_public) {
        this.email_is_public = email_is_public;
    }

    /**
     * Joins both names with one space and no null checks; Java string concatenation renders a
     * missing part as the text "null", whereas getFullName drops it.
     */
    public String getFirstLastName() {
        return firstName + " " + lastName;
    }

    public List<UserSubscriptionPlan> getUserSubscription() {
        return userSubscription;
    }

    /**
     * Takes an ArrayList although the field and getter use List, so callers must pass an
     * ArrayList; the getter later returns this same instance.
     */
    public void setUserSubscription(ArrayList<UserSubscriptionPlan> userSubscription) {
        this.userSubscription = userSubscription;
    }

    public String getPhone() {
        return phone;
    }

    public UserDevice[] getUserDevice() {
        return userDevice;
    }

    public void setUserDevice(UserDevice[] userDevice) {
        this.userDevice = userDevice;
    }

    public void setTermsId(int termsId) {
        this.termsId = termsId;
    }

    public void setFaceBookProfile(FacebookProfile facebookProfile) {
        this.facebookProfile = facebookProfile;
    }

    public int getTermsId() {
        return termsId;
    }

    public void setImage_is_public(String image_is_public) {
        this.image_is_public = image_is_public;
    }

    public String getImage_is_public() {
        return image_is_public;
    }

    /**
     * Never returns null: a missing city reads as "", while isGlobalRescueActivated checks the raw
     * field.
     */
    public String getCity() {
        return city == null ? "" : city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isPro() {
        return isPro;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getCreated() {
        return created;
    }

    public String getZip() {
        return zip;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Returns true only when date of birth, first and last name, state id, city and phone are all
     * non-null and non-empty, and returns false at the first missing one. Only emptiness is
     * tested, so a value of a single space passes. Example: everything set but phone "" gives
     * false.
     */
    public boolean isGlobalRescueActivated() {
        if (dateOfBirth == null || dateOfBirth.isEmpty()) {
            return false;
        }
        if (firstName == null || firstName.isEmpty()) {
            return false;
        }
        if (lastName == null || lastName.isEmpty()) {
            return false;
        }

        if (stateId == null || stateId.isEmpty()) {
            return false;
        }

        if (city == null || city.isEmpty()) {
            return false;
        }
        if (phone == null || phone.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Request body carrying the Google token, filled entirely by the constructor from the
     * profile's current values.
     */
    public static class PostGoogleBody{
        @Expose
        private String deviceId;
        @Expose
        private String externalLoginId;
        @Expose
        private int loginProviderId;
        @Expose
        private String token;
        @Expose
        private String lastName;
        @Expose
        private String firstName;
        @Expose
        private String photoUrl;
        @Expose
        private String email;
        @Expose
        private String state;

        /**
         * Sends the Google id as externalLoginId and the ordinal of LoginProviderEnum.Google as
         * the provider id, so the number sent follows that enum's declaration order. State comes
         * from stateName, not stateId.
         */
        public PostGoogleBody(final UserProfile userProfile) {
            this.setToken(userProfile.getGoogleToken());
            this.setExternalLoginId(userProfile.getGoogleId());
            this.setLoginProviderId(LoginProviderEnum.Google.ordinal());
            this.setFirstName(userProfile.getFirstName());
            this.setLastName(userProfile.getLastName());
            this.setDeviceId(userProfile.deviceId);
            this.setPhotoUrl(userProfile.getImageProfileUrl());
            this.setEmail(userProfile.getEmail());
            this.setState(userProfile.getStateName());
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getExternalLoginId() {
            return externalLoginId;
        }

        public void setExternalLoginId(String externalLoginId) {
            this.externalLoginId = externalLoginId;
        }

        public int getLoginProviderId() {
            return loginProviderId;
        }

        public void setLoginProviderId(int loginProviderId) {
            this.loginProviderId = loginProviderId;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }

    /**
     * Request body carrying the Facebook token. Several field names are capitalized (FbToken,
     * PhotoUrl, DeviceId), unlike in the Google body; when a serializer takes keys from field
     * names, renaming these fields changes the keys sent.
     */
    public static class PostBody
    {

        @Expose
        private String FbToken;

        @Expose
        private String lastName;

        @Expose
        private String firstName;

        @Expose
        private String PhotoUrl;

        @Expose
        private String email;

        @Expose
        private String DeviceId;

        @Expose
        private String state;

        /**
         * fbToken and deviceId are read straight from the private fields, which a nested class may
         * access; state is assigned without its setter, with the same effect.
         */
        public PostBody(final UserProfile userProfile)
        {
            this.setFbToken(userProfile.fbToken);
            this.setFirstName(userProfile.getFirstName());
            this.setLastName(userProfile.getLastName());
            this.setDeviceId(userProfile.deviceId);
            this.setPhotoUrl(userProfile.getImageProfileUrl());
            this.setEmail(userProfile.getEmail());
            this.state = userProfile.getStateName();
        }

        public String getFbToken() {
            return FbToken;
        }

        public void setFbToken(String fbToken) {
            FbToken = fbToken;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getPhotoUrl() {
            return PhotoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            PhotoUrl = photoUrl;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }


        public String getDeviceId() {
            return DeviceId;
        }

        public void setDeviceId(String deviceId) {
            DeviceId = deviceId;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }

    /**
     * Carries only the current raw access token as oldToken; when the profile has no access token,
     * oldToken stays null.
     */
    public static class PutMergeBody {
        @Expose
        private String oldToken;
        public PutMergeBody(UserProfile profile) {
            if (profile.getAccessToken() != null) {
                setOldToken(profile.getAccessToken().getRawToken());
            }
        }

        public String getOldToken() {
            return oldToken;
        }

        public void setOldToken(String oldToken) {
            this.oldToken = oldToken;
        }
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every field is written here, in the same order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(profile);
        // writeTypedList records a null list as a marker, which createTypedArrayList turns back
        // into null.
        dest.writeTypedList(userSubscription);
        dest.writeString(fbToken);
        dest.writeString(deviceId);
        // roleId and RoleId are separate ints; both are written here, and each must stay at the
        // same position as its read in the constructor.
        dest.writeInt(roleId);
        dest.writeParcelable(facebookProfile, flags);
        dest.writeParcelable(accessToken, flags);
        dest.writeTypedArray(userDevice, flags);
        dest.writeInt(termsId);
        dest.writeString(password);
        dest.writeString(stateId);
        dest.writeString(mobile_is_public);
        dest.writeString(phone);
        // Booleans go out as a byte, 1 for true and 0 for false, which the constructor turns back
        // with a non-zero test.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(city);
        dest.writeString(country_id);
        dest.writeString(hunts);
        dest.writeInt(RoleId);
        dest.writeString(profile_image_id);
        dest.writeString(email_is_public);
        dest.writeString(photoId);
        dest.writeString(imageProfileUrl);
        dest.writeString(stateName);
        dest.writeString(country_name);
        dest.writeString(fullName);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(image_is_public);
        dest.writeString(email);
        // -1 marks a null enum because every valid ordinal is 0 or more; the constructor checks
        // for -1 before indexing values().
        dest.writeInt(loginProvider == null ? -1 : loginProvider.ordinal());
        dest.writeInt(trialStatus == null ? -1 : trialStatus.ordinal());
        dest.writeInt(profileStatus == null ? -1 : profileStatus.ordinal());
        dest.writeString(googleToken);
        dest.writeString(googleId);
        dest.writeString(attributionId);
        dest.writeByte((byte) (isPro ? 1 : 0));
        dest.writeInt(usersFollowing);
        dest.writeInt(usersFollowingMe);
        // The fields from here on are written last; adding a field means appending both its write
        // here and its read at the end of the constructor.
        dest.writeString(externalLoginId);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(dateOfBirth);
        dest.writeString(zip);
        dest.writeString(created);
    }
}
