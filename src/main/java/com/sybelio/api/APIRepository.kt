/*
 * Wraps an injected APIServices instance so callers get one method per backend or place-search
 * request, with each method returning the service's Observable unchanged. Nearly every method is a
 * one-line forward. The place-search methods also join latitude and longitude into one "lat,lng"
 * string, add Constant.googleKey and pass fixed literal arguments. checkOut is the only method
 * that converts its inputs, wrapping two strings as text/plain request bodies. The repository
 * keeps no state besides the service and does no threading, caching or error handling, so callers
 * handle these when they subscribe.
 */
package com.sybelio.api

import com.sybelio.utility.Constant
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

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The only field is the service reference, so one repository can be shared by any number of
 * callers.
 */
class APIRepository(private val apiService: APIServices) {
    /**
     * String templates turn a null coordinate into the text "null", so null inputs give
     * "null,null" rather than an error here. For example, latitude "12.9" and longitude "77.6"
     * give "12.9,77.6", which is sent with the fixed type "bar" and the literal "24140".
     */
    fun category(latitude: String?, longitude: String?): Observable<GooglePlaceApi> {
        return apiService.categoryListService(
            "$latitude,$longitude", "24140", "bar", Constant.googleKey
        )
    }

    /**
     * Sends only the page token and the key, with no location or search text, so it depends on a
     * token from an earlier place response.
     */
    fun category(page_token: String): Observable<GooglePlaceApi> {
        return apiService.categoryListServicePagination(page_token, Constant.googleKey)
    }

    /**
     * Kotlin selects this overload over the three-argument one by argument count. textSearch and
     * textType are forwarded even when null, and the literal here is "1000", not the "24140" used
     * by the other location overloads.
     */
    fun category(
        latitude: String?, longitude: String?, textSearch: String?, textType: String?
    ): Observable<GooglePlaceApi> {
        return apiService.categoryListServiceList(
            textSearch, textType, "$latitude,$longitude", "1000", Constant.googleKey
        )

    }

    /**
     * Same inputs as the four-argument category call minus textType, but it goes to
     * n_categoryListServiceList.
     */
    fun n_category(
        latitude: String?, longitude: String?, textSearch: String?
    ): Observable<GooglePlaceApi> {
        return apiService.n_categoryListServiceList(
            textSearch, "$latitude,$longitude", "1000", Constant.googleKey
        )

    }

    /**
     * Sends no location at all. The key comes before the search text in this call, which is the
     * reverse of the other search overloads.
     */
    fun n_category(
        textSearch: String?
    ): Observable<GooglePlaceApi> {

        return apiService.categoryListServiceList(Constant.googleKey, textSearch)

    }

    /**
     * Sends no place type, unlike the first overload, and it passes the key before the search
     * text.
     */
    fun category(
        latitude: String?,
        longitude: String?,
        textSearch: String?
    ): Observable<GooglePlaceApi> {
        return apiService.categoryListServiceWithoutTypeList(
            "$latitude,$longitude",
            "24140",
            Constant.googleKey,
            textSearch
        )
    }

    fun login(json: LoginRequest): Observable<JsonElement> {
        return apiService.login(json)
    }

    fun loginPhone(json: LoginRequestPhone): Observable<JsonElement> {
        return apiService.loginPhone(json)
    }

    fun social(json: SocialRequest): Observable<JsonElement> {
        return apiService.social(json)
    }

    /**
     * The two register overloads are chosen by the request's static type at compile time, and both
     * forward to overloads of apiService.register.
     */
    fun register(json: RegisterRequest): Observable<JsonElement> {
        return apiService.register(json)
    }

    fun register(json: RegisterRequestWithoutPhone): Observable<JsonElement> {
        return apiService.register(json)
    }

    /**
     * otp, forgotVerifyPasscode and socialMobileUpdate all take an OTPRequest, so the calling
     * method alone decides which endpoint the same request goes to.
     */
    fun otp(json: OTPRequest): Observable<JsonElement> {
        return apiService.otp(json)
    }

    fun otpPhone(json: OTPPhoneRequest): Observable<JsonElement> {
        return apiService.otpPhone(json)
    }

    fun forgot(json: ForgotRequest): Observable<JsonElement> {
        return apiService.forgot(json)
    }

    fun forgotPhone(json: ForgotPhoneRequest): Observable<JsonElement> {
        return apiService.forgotPhone(json)
    }

    fun reset(json: ResetPasswordRequest): Observable<JsonElement> {
        return apiService.reset(json)
    }

    fun resetPhone(json: ResetPasswordPhoneRequest): Observable<JsonElement> {
        return apiService.resetPhone(json)
    }

    fun logout(): Observable<JsonElement> {
        return apiService.logout()
    }

    fun findBearShopsBuddies(json: FindBearShopsPost): Observable<FindBeerBuddiesInDB> {
        return apiService.findBearshopsBuddies(json)
    }

    fun saveBearShopsBuddies(json: SaveBeerBuddiesInDB): Observable<JsonElement> {
        return apiService.saveBearshopsBuddies(json)
    }

    fun checkInBuddies(): Observable<CheckedInBuddies> {
        return apiService.checkInBuddies()
    }

    /**
     * A null set is forwarded as is, so any handling of a missing list belongs to the service.
     */
    fun dashboard(results: Set<Result>?): Observable<BarUserContactList> {
        return apiService.dashboard(results)
    }

    /**
     * Requests the fixed field list "photo,type" for the given place, together with the key. A
     * null place_id is passed through.
     */
    fun placeDetailImageList(place_id: String?): Observable<ImageDetailList> {
        return apiService.placeDetailImageList(place_id, "photo,type", Constant.googleKey)
    }


    fun getProfile(): Observable<ProfileResponseModel> {
        return apiService.getProfile()
    }

    /**
     * Every part must already be a RequestBody built by the caller. The parts are forwarded by
     * position, so swapping two arguments of the same type compiles but sends the wrong field.
     */
    fun upload(
        name: RequestBody,
        dob: RequestBody,
        gender: RequestBody,
        email: RequestBody,
        city: RequestBody,
        phone_no: RequestBody,
        state: RequestBody,
        file: MultipartBody.Part
    ): Observable<JsonElement> {
        return apiService.upload(name, dob, gender, email, city, phone_no, state, file)
    }

    fun sendContactList(list: List<UserContactInfo>): Observable<JsonElement> {
        return apiService.sendContact(list)
    }

    /**
     * Forwards to the same sendContact call as sendContactList, so the two methods differ only in
     * name.
     */
    fun sendContactListBlank(list: List<UserContactInfo>): Observable<JsonElement> {
        return apiService.sendContact(list)
    }

    fun checkIn(json: CheckIn): Observable<CheckInResponse> {
        return apiService.checkIn(json)
    }

    /**
     * Callers pass plain strings for the two text fields, but the image parts must already be
     * built.
     */
    fun checkOut(
        beer_id: String,
        check_out_status: String,
        images: MutableList<MultipartBody.Part>
    ): Observable<JsonElement> {
        // "text/plain" is a valid media type, so toMediaTypeOrNull yields a non-null type here. A
        // beer_id of "42" becomes a two-byte UTF-8 body.
        val beerIdBody = beer_id.toRequestBody("text/plain".toMediaTypeOrNull())
        val statusBody =
            check_out_status.toRequestBody("text/plain".toMediaTypeOrNull())
        return apiService.checkOut(beerIdBody, statusBody, images)
    }

    /**
     * The names cross over here: getContact calls getContactList and returns raw JSON, while
     * getContactList calls getContact and returns a typed ContactListModel.
     */
    fun getContact(): Observable<JsonElement> {
        return apiService.getContactList()
    }

    fun setFavouriteApi(favourite: Favourite): Observable<JsonElement> {
        return apiService.setFavourite(favourite)
    }

    fun getFavouriteApi(): Observable<FavouritesListResponse> {
        return apiService.getFavourite()
    }

    fun sendFeedBack(rating: RatingRequest): Observable<JsonElement> {
        return apiService.sendFeedback(rating)
    }

    fun getFeedBack(id: Int): Observable<UserRatingListResponse> {
        return apiService.getFeedback(id)
    }

    fun forgotVerifyPasscode(json: OTPRequest): Observable<JsonElement> {
        return apiService.forgotVerifyPasscode(json)
    }

    fun forgotVerifyPasscodePhone(json: OTPPhoneRequest): Observable<JsonElement> {
        return apiService.forgotVerifyPasscodePhone(json)
    }

    fun socialMobile(json: UpdateSocial): Observable<JsonElement> {
        return apiService.socialMobile(json)
    }

    fun socialMobileUpdate(json: OTPRequest): Observable<JsonElement> {
        return apiService.socialMobileUpdate(json)
    }

    fun socialMobileUpdatePhone(json: OTPPhoneRequest): Observable<JsonElement> {
        return apiService.socialMobileUpdatePhone(json)
    }

    /**
     * The status string is forwarded unchanged to connectionStatus, so the valid values are set by
     * the service.
     */
    fun pendingConnection(status: String): Observable<PendingFriendResponse> {
        return apiService.connectionStatus(status)
    }

    fun getContactList(): Observable<ContactListModel> {
        return apiService.getContact()
    }

    fun sendFriendRequest(s: FriendRequestSendModel): Observable<JsonElement> {
        return apiService.sendFriendReq(s)
    }

    fun putFriendRequest(s: FriendRequestSendModel): Observable<JsonElement> {
        return apiService.putFriendRequest(s)
    }

    fun sendInvite(s: SendInviteRequest): Observable<JsonElement> {
        return apiService.sendInvite(s)
    }

    fun getEventList(): Observable<EventMainResponse> {
        return apiService.getEventList()
    }

    /**
     * Adds a minute count to the plain getEventList request. Kotlin picks this overload whenever a
     * Long is supplied.
     */
    fun getEventList(minute: Long): Observable<EventMainResponse> {
        return apiService.getEventList(minute)
    }

    fun deleteEvent(event_id: Int): Observable<JsonElement> {
        return apiService.deleteEvent(event_id)
    }

    /**
     * Unlike most wrappers, this one accepts a null request and forwards it.
     */
    fun removeEvent(json: EventRemoveRequest?): Observable<EventRemoveResponse> {
        return apiService.removeEvent(json)
    }

    fun event(json: EventDecline): Observable<JsonElement> {
        return apiService.event(json)
    }

    fun getInvitedBuddyList(event_id: Int): Observable<InvitedBuddiesList> {
        return apiService.getInvitedBuddyList(event_id)

    }


    /**
     * The search text is forwarded unchanged, and the response uses the same ContactListModel type
     * as getContactList.
     */
    fun search(search: String): Observable<ContactListModel> {
        return apiService.searchFriend(search)
    }

    fun notificationList(): Observable<NotificationList> {
        return apiService.notificationList()
    }

    fun setting(setting: Setting): Observable<JsonElement> {
        return apiService.setting(setting)
    }

    fun resendOtp(json: ResendOtp): Observable<JsonElement> {
        return apiService.resend(json)
    }

    fun resendOtpPhone(json: ResendOtpPhone): Observable<JsonElement> {
        return apiService.resendPhone(json)
    }

    fun clearAll(json: ClearNotification): Observable<JsonElement> {
        return apiService.clear(json)
    }

    fun getOtherUserProfile(id: Int): Observable<OtherUserProfile> {
        return apiService.getOtherUserProfile(id)
    }

    /**
     * A null event_id is forwarded unchanged.
     */
    fun getCommentList(event_id: Int?): Observable<CommentMainResponse> {
        return apiService.getCommentList(event_id)
    }

    /**
     * The element type is nullable, so subscribers must handle a null JsonElement.
     */
    fun postCommentList(mCommentPostApi: CommentPostApi?): Observable<JsonElement?> {
        return apiService.postCommentList(mCommentPostApi)
    }

    fun getAppVersion(): Observable<JsonElement> {
        return apiService.getAppVersion()
    }


    /**
     * Takes a raw JsonObject rather than a model class, so the caller must build the field names
     * and values itself, and unlikeCheckIn works the same way.
     */
    fun likeCheckIn(jsonObject: JsonObject): Observable<JsonElement?> {
        return apiService.likeCheckIn(jsonObject)
    }

    fun unlikeCheckIn(jsonObject: JsonObject): Observable<JsonElement?> {
        return apiService.unlikeCheckIn(jsonObject)
    }

}
