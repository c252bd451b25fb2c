/*
 * Each function here turns an Int and an Android Context into a new APIRepository by passing both,
 * along with the APIServices interface class, to ServiceGenerator.createService and wrapping the
 * result. The object has no fields, so calls share no state through it and can run in any order.
 * Every body is the same, and only the function and parameter names differ, so the Int, as read by
 * createService, is the only input that can change how the service is built. Nothing here checks,
 * maps or stores the Int.
 */
package com.sybelio.api

import android.content.Context

/**
 * As a Kotlin object this is one instance, created on first use; because it holds nothing, that
 * instance carries no data from one call to the next.
 */
object ApiProvider {

    /**
     * Each call returns a fresh APIRepository and nothing is cached, so two calls with the same
     * Int and Context still build two separate service objects.
     */
    fun provideService(googleAPi: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, googleAPi, context)
        )
    }

    /**
     * Both parameters are non-null Kotlin types, so a Kotlin caller cannot pass null, and the Int
     * goes on as given with no range check here.
     */
    fun login(login: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, login, context)
        )
    }

    fun register(register: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, register, context)
        )
    }

    fun otp(otp: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, otp, context)
        )
    }

    /**
     * forgot_verify_passcode names its parameter otp like the function above and has the same
     * body, so either one called with the same Int builds the repository the same way.
     */
    fun forgot_verify_passcode(otp: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, otp, context)
        )
    }

    fun forgot(forgot: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, forgot, context)
        )
    }

    fun reset(reset: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, reset, context)
        )
    }

    fun logout(logout: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, logout, context)
        )
    }

    fun checkInBuddies(checkInBuddies: Int, context: Context): APIRepository {
        return APIRepository(
            ServiceGenerator.createService(APIServices::class.java, checkInBuddies, context)
        )
    }

    /**
     * findBearShopesBuddies has the same body as saveBearShopesBuddies below; which of the two a
     * caller picks has no effect on the repository returned.
     */
    fun findBearShopesBuddies(bear_shops: Int, context: Context): APIRepository {
        return APIRepository(
            ServiceGenerator.createService(APIServices::class.java, bear_shops, context)
        )
    }

    fun saveBearShopesBuddies(bear_shops: Int, context: Context): APIRepository {
        return APIRepository(
            ServiceGenerator.createService(APIServices::class.java, bear_shops, context)
        )
    }

    /**
     * The Context reaches createService unchanged; whatever is done with it, such as keeping it or
     * reading from it, happens inside createService and not here.
     */
    fun dashboard(dashboard: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, dashboard, context)
        )
    }

    /**
     * imageList matches provideService line for line, and both take their Int from a parameter
     * named googleAPi.
     */
    fun imageList(googleAPi: Int, context: Context): APIRepository {
        return APIRepository(
            ServiceGenerator.createService(APIServices::class.java, googleAPi, context)
        )
    }

    fun getProfile(profile: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, profile, context)
        )
    }

    fun setProfile(setProfile: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, setProfile, context)
        )
    }

    fun sendContact(sendContact: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, sendContact, context)
        )
    }

    /**
     * checkIn and checkOut below differ only in name and parameter name, so with equal arguments
     * they produce repositories built the same way.
     */
    fun checkIn(checkIn: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, checkIn, context)
        )
    }

    fun checkOut(checkOut: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, checkOut, context)
        )
    }

    fun getContact(getContact: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, getContact, context)
        )
    }

    /**
     * setFavourite and getFavourite both take a parameter named favourite and build the repository
     * identically, so the Int passed is the only thing that can make their results differ.
     */
    fun setFavourite(favourite: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, favourite, context)
        )
    }

    fun getFavourite(favourite: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, favourite, context)
        )
    }

    /**
     * sendFeedBack and getFeedBack follow the same pattern: one parameter name, one body, and the
     * result depends on the Int and Context alone.
     */
    fun sendFeedBack(feedback: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, feedback, context)
        )
    }

    fun getFeedBack(feedback: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, feedback, context)
        )
    }

    /**
     * From this method to the end, every parameter is named code. It is still the same
     * pass-through Int as in the methods above, and the name has no effect on the call.
     */
    fun socialMobile(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    fun socialMobileUpdate(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    fun pendingConnection(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    /**
     * getContactList builds its repository exactly as getContact above does; the name gives no
     * clue to any difference, because there is none in this code.
     */
    fun getContactList(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    fun sendFriendReq(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    fun sendInvite(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    fun getInviteList(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    /**
     * deleteEvent and declineEvent below have identical bodies, so nothing in this object
     * separates a delete from a decline.
     */
    fun deleteEvent(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    fun declineEvent(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    fun getInvitedBuddyList(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    fun searchBuddies(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    /**
     * notification and clearAllNotification build their repositories the same way; any clearing
     * has to come from the Int or from what the caller does with the result.
     */
    fun notification(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    fun setting(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    /**
     * resendOtp produces the same kind of repository as otp, built the same way from the Int it is
     * given.
     */
    fun resendOtp(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    fun clearAllNotification(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    fun otherUserProfile(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    fun commentCall(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    /**
     * likeCheckIn and unlikeCheckIn below differ only in name; given equal arguments they
     * construct equivalent repositories, so the Int decides any difference.
     */
    fun likeCheckIn(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

    fun unlikeCheckIn(code: Int, context: Context): APIRepository {
        return APIRepository(
                ServiceGenerator.createService(APIServices::class.java, code, context)
        )
    }

}
