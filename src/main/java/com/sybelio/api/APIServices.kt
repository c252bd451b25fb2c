/*
 * Declares the HTTP calls as a Retrofit interface whose implementation ServiceGenerator builds.
 * Each method returns an RxJava Observable that sends its request on subscribe, again for every
 * subscription, and passes the reply or the failure to the subscriber. Request objects are written
 * as JSON by Gson and replies read into the declared model class, while calls typed JsonElement
 * leave the reply unparsed for the caller to read.
 */
package com.sybelio.api

import com.sybelio.views.model.BarUserContactList
import com.sybelio.views.model.CheckIn
import com.sybelio.views.model.CheckInResponse
import com.sybelio.views.model.CheckedInBuddies
import com.sybelio.views.model.ClearNotification
import com.sybelio.views.model.CommentMainResponse
import com.sybelio.views.model.CommentPostApi
import com.sybelio.views.model.ContactListModel
import com.sybelio.views.model.EventDecline
import com.sybelio.views.model.EventMainResponse
import com.sybelio.views.model.EventRemoveRequest
import com.sybelio.views.model.EventRemoveResponse
import com.sybelio.views.model.Favourite
import com.sybelio.views.model.FavouritesListResponse
import com.sybelio.views.model.FindBearShopsPost
import com.sybelio.views.model.FindBeerBuddiesInDB
import com.sybelio.views.model.ForgotPhoneRequest
import com.sybelio.views.model.ForgotRequest
import com.sybelio.views.model.FriendRequestSendModel
import com.sybelio.views.model.GooglePlaceApi
import com.sybelio.views.model.ImageDetailList
import com.sybelio.views.model.InvitedBuddiesList
import com.sybelio.views.model.LoginRequest
import com.sybelio.views.model.LoginRequestPhone
import com.sybelio.views.model.NotificationList
import com.sybelio.views.model.OTPPhoneRequest
import com.sybelio.views.model.OTPRequest
import com.sybelio.views.model.OtherUserProfile
import com.sybelio.views.model.PendingFriendResponse
import com.sybelio.views.model.ProfileResponseModel
import com.sybelio.views.model.RatingRequest
import com.sybelio.views.model.RegisterRequest
import com.sybelio.views.model.RegisterRequestWithoutPhone
import com.sybelio.views.model.ResendOtp
import com.sybelio.views.model.ResendOtpPhone
import com.sybelio.views.model.ResetPasswordPhoneRequest
import com.sybelio.views.model.ResetPasswordRequest
import com.sybelio.views.model.Result
import com.sybelio.views.model.SaveBeerBuddiesInDB
import com.sybelio.views.model.SendInviteRequest
import com.sybelio.views.model.Setting
import com.sybelio.views.model.SocialRequest
import com.sybelio.views.model.UpdateSocial
import com.sybelio.views.model.UserContactInfo
import com.sybelio.views.model.UserRatingListResponse
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The app's REST backend (paths relative to Constant.BASE_URL) and the Google Places web service
 * (paths relative to Constant.PLACES_URL). Which base a service uses is chosen by
 * ServiceGenerator; the Places methods carry the web service's own query parameters.
 */
interface APIServices {

    /* ------------------------------ Google Places ------------------------------ */

    @GET("nearbysearch/json")
    fun categoryListService(
        @Query("location") location: String,
        @Query("radius") radius: String,
        @Query("type") type: String,
        @Query("key") key: String
    ): Observable<GooglePlaceApi>

    /**
     * Fetches a later page of a nearby search by pagetoken alone; location, radius and type are
     * not sent again.
     */
    @GET("nearbysearch/json")
    fun categoryListServicePagination(
        @Query("pagetoken") pagetoken: String,
        @Query("key") key: String
    ): Observable<GooglePlaceApi>

    @GET("textsearch/json")
    fun categoryListServiceList(
        @Query("query") query: String?,
        @Query("type") type: String?,
        @Query("location") location: String,
        @Query("radius") radius: String,
        @Query("key") key: String
    ): Observable<GooglePlaceApi>

    /**
     * Same text search with no type parameter at all.
     */
    @GET("textsearch/json")
    fun n_categoryListServiceList(
        @Query("query") query: String?,
        @Query("location") location: String,
        @Query("radius") radius: String,
        @Query("key") key: String
    ): Observable<GooglePlaceApi>

    /**
     * Overload chosen by argument count; key comes first here, and only key and query are sent.
     */
    @GET("textsearch/json")
    fun categoryListServiceList(
        @Query("key") key: String,
        @Query("query") query: String?
    ): Observable<GooglePlaceApi>

    /**
     * A null keyword is left out, giving a plain nearby search by location and radius.
     */
    @GET("nearbysearch/json")
    fun categoryListServiceWithoutTypeList(
        @Query("location") location: String,
        @Query("radius") radius: String,
        @Query("key") key: String,
        @Query("keyword") keyword: String?
    ): Observable<GooglePlaceApi>

    /**
     * fields is sent as given and selects which parts of the place the reply carries.
     */
    @GET("details/json")
    fun placeDetailImageList(
        @Query("place_id") place_id: String?,
        @Query("fields") fields: String,
        @Query("key") key: String
    ): Observable<ImageDetailList>

    /* ------------------------------ Account ------------------------------ */

    @POST("users/login")
    fun login(@Body body: LoginRequest): Observable<JsonElement>

    /**
     * Each account call has a /phone twin at its own path with its own request type, e.g. login
     * and loginPhone.
     */
    @POST("users/login/phone")
    fun loginPhone(@Body body: LoginRequestPhone): Observable<JsonElement>

    @POST("users/login/social")
    fun social(@Body body: SocialRequest): Observable<JsonElement>

    /**
     * Both register overloads post to one path; Kotlin picks by the argument's type, and Gson
     * writes that class's fields, so the JSON holds whichever class was passed.
     */
    @POST("users/register")
    fun register(@Body body: RegisterRequest): Observable<JsonElement>

    @POST("users/register")
    fun register(@Body body: RegisterRequestWithoutPhone): Observable<JsonElement>

    @POST("users/verify")
    fun otp(@Body body: OTPRequest): Observable<JsonElement>

    @POST("users/verify/phone")
    fun otpPhone(@Body body: OTPPhoneRequest): Observable<JsonElement>

    @POST("users/otp/resend")
    fun resend(@Body body: ResendOtp): Observable<JsonElement>

    @POST("users/otp/resend/phone")
    fun resendPhone(@Body body: ResendOtpPhone): Observable<JsonElement>

    @POST("users/password/forgot")
    fun forgot(@Body body: ForgotRequest): Observable<JsonElement>

    @POST("users/password/forgot/phone")
    fun forgotPhone(@Body body: ForgotPhoneRequest): Observable<JsonElement>

    /**
     * Reuses OTPRequest, the body type otp and socialMobileUpdate also send.
     */
    @POST("users/password/forgot/verify")
    fun forgotVerifyPasscode(@Body body: OTPRequest): Observable<JsonElement>

    @POST("users/password/forgot/verify/phone")
    fun forgotVerifyPasscodePhone(@Body body: OTPPhoneRequest): Observable<JsonElement>

    @POST("users/password/reset")
    fun reset(@Body body: ResetPasswordRequest): Observable<JsonElement>

    @POST("users/password/reset/phone")
    fun resetPhone(@Body body: ResetPasswordPhoneRequest): Observable<JsonElement>

    @POST("users/social/phone")
    fun socialMobile(@Body body: UpdateSocial): Observable<JsonElement>

    @POST("users/social/phone/verify")
    fun socialMobileUpdate(@Body body: OTPRequest): Observable<JsonElement>

    @POST("users/social/phone/verify/phone")
    fun socialMobileUpdatePhone(@Body body: OTPPhoneRequest): Observable<JsonElement>

    /**
     * Sends no body; on a backend service only the access_token header from ServiceGenerator goes
     * with it, when a token is stored.
     */
    @POST("users/logout")
    fun logout(): Observable<JsonElement>

    @GET("app/version")
    fun getAppVersion(): Observable<JsonElement>

    /* ------------------------------ Profile ------------------------------ */

    @GET("users/profile")
    fun getProfile(): Observable<ProfileResponseModel>

    /**
     * Each text field is its own named part; the file part carries no name here because a
     * MultipartBody.Part brings its own, e.g. the partName given to MultiPart.prepareFilePart.
     */
    @Multipart
    @POST("users/profile")
    fun upload(
        @Part("name") name: RequestBody,
        @Part("dob") dob: RequestBody,
        @Part("gender") gender: RequestBody,
        @Part("email") email: RequestBody,
        @Part("city") city: RequestBody,
        @Part("phone_no") phone_no: RequestBody,
        @Part("state") state: RequestBody,
        @Part file: MultipartBody.Part
    ): Observable<JsonElement>

    @POST("users/settings")
    fun setting(@Body body: Setting): Observable<JsonElement>

    /**
     * {id} is replaced by the integer's decimal text, e.g. 42 gives users/42/profile.
     */
    @GET("users/{id}/profile")
    fun getOtherUserProfile(@Path("id") id: Int): Observable<OtherUserProfile>

    /**
     * Retrofit URL-encodes text, so text with spaces or & stays one parameter.
     */
    @GET("users/search")
    fun searchFriend(@Query("text") text: String): Observable<ContactListModel>

    /* ------------------------------ Bars ------------------------------ */

    @POST("bars/find")
    fun findBearshopsBuddies(@Body body: FindBearShopsPost): Observable<FindBeerBuddiesInDB>

    @POST("bars/save")
    fun saveBearshopsBuddies(@Body body: SaveBeerBuddiesInDB): Observable<JsonElement>

    /**
     * The Set is written by Gson as a JSON array of Result objects.
     */
    @POST("bars/dashboard")
    fun dashboard(@Body body: Set<Result>?): Observable<BarUserContactList>

    @GET("bars/checked-in-buddies")
    fun checkInBuddies(): Observable<CheckedInBuddies>

    /**
     * Posts CheckIn and reads the reply into CheckInResponse; checkOut, by contrast, is multipart.
     */
    @POST("bars/checkin")
    fun checkIn(@Body body: CheckIn): Observable<CheckInResponse>

    /**
     * Each element of images is sent as its own part under the name it was built with; an empty
     * list adds no image part.
     */
    @Multipart
    @POST("bars/checkout")
    fun checkOut(
        @Part("beer_id") beer_id: RequestBody,
        @Part("check_out_status") check_out_status: RequestBody,
        @Part images: List<MultipartBody.Part>
    ): Observable<JsonElement>

    @POST("bars/favourite")
    fun setFavourite(@Body body: Favourite): Observable<JsonElement>

    /**
     * setFavourite posts to bars/favourite, getFavourite reads bars/favourites, one letter apart.
     */
    @GET("bars/favourites")
    fun getFavourite(): Observable<FavouritesListResponse>

    @POST("bars/ratings")
    fun sendFeedback(@Body body: RatingRequest): Observable<JsonElement>

    @GET("bars/{id}/ratings")
    fun getFeedback(@Path("id") id: Int): Observable<UserRatingListResponse>

    /* ------------------------------ Buddies and contacts ------------------------------ */

    @GET("buddies")
    fun connectionStatus(@Query("status") status: String): Observable<PendingFriendResponse>

    /**
     * sendFriendReq and putFriendRequest differ only in the HTTP method.
     */
    @POST("buddies/request")
    fun sendFriendReq(@Body body: FriendRequestSendModel): Observable<JsonElement>

    @PUT("buddies/request")
    fun putFriendRequest(@Body body: FriendRequestSendModel): Observable<JsonElement>

    /**
     * The list goes as a JSON array; an empty list sends [].
     */
    @POST("contacts")
    fun sendContact(@Body body: List<UserContactInfo>): Observable<JsonElement>

    /**
     * Same path as sendContact; this returns the reply unparsed, while getContact reads
     * contacts/users into ContactListModel.
     */
    @GET("contacts")
    fun getContactList(): Observable<JsonElement>

    @GET("contacts/users")
    fun getContact(): Observable<ContactListModel>

    /* ------------------------------ Events and comments ------------------------------ */

    @POST("events/invite")
    fun sendInvite(@Body body: SendInviteRequest): Observable<JsonElement>

    @GET("events")
    fun getEventList(): Observable<EventMainResponse>

    /**
     * Overload that adds offset; getEventList() with no argument sends no offset.
     */
    @GET("events")
    fun getEventList(@Query("offset") offset: Long): Observable<EventMainResponse>

    /**
     * {event_id} in the path, with no body.
     */
    @DELETE("events/{event_id}")
    fun deleteEvent(@Path("event_id") event_id: Int): Observable<JsonElement>

    /**
     * Unlike deleteEvent, this posts a request body and reads a typed EventRemoveResponse.
     */
    @POST("events/remove")
    fun removeEvent(@Body body: EventRemoveRequest?): Observable<EventRemoveResponse>

    @POST("events/respond")
    fun event(@Body body: EventDecline): Observable<JsonElement>

    @GET("events/{event_id}/invitees")
    fun getInvitedBuddyList(@Path("event_id") event_id: Int): Observable<InvitedBuddiesList>

    /**
     * A null event_id is left out of the URL.
     */
    @GET("events/comments")
    fun getCommentList(@Query("event_id") event_id: Int?): Observable<CommentMainResponse>

    @POST("events/comments")
    fun postCommentList(@Body body: CommentPostApi?): Observable<JsonElement?>

    /* ------------------------------ Notifications ------------------------------ */

    @GET("notifications")
    fun notificationList(): Observable<NotificationList>

    @POST("notifications/clear")
    fun clear(@Body body: ClearNotification): Observable<JsonElement>

    /**
     * The JsonObject is sent as built, so the caller chooses its fields; likeCheckIn and
     * unlikeCheckIn differ only in path.
     */
    @POST("notifications/like")
    fun likeCheckIn(@Body body: JsonObject): Observable<JsonElement?>

    @POST("notifications/unlike")
    fun unlikeCheckIn(@Body body: JsonObject): Observable<JsonElement?>
}
