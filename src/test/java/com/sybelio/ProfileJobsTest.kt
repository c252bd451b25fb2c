/*
 * Drives ProfileActivity and EditProfile under Robolectric against the stub backend, checking each
 * change on screen and again by reading the profile back through the app's own API client.
 * profile() builds the profile screen and waits until it shows the signed-in email; edit() then
 * takes the startActivityForResult request that screen makes and builds EditProfile with that same
 * Intent. Dialogs, popups and pickers are reached through Robolectric shadows and answered by
 * clicking their views, with the main looper idled after each tap so posted work runs. Tests that
 * pick a state or city first call seedStates so the local state table is filled. Results from
 * EditProfile are handed back to ProfileActivity by hand with receiveResult.
 */
package com.sybelio

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.sybelio.api.ApiProvider
import com.sybelio.db.DataBase
import com.sybelio.utility.Constant
import com.sybelio.utility.Session
import com.sybelio.views.activity.EditProfile
import com.sybelio.views.activity.LoginActivity
import com.sybelio.views.activity.ProfileActivity
import com.sybelio.views.model.profileData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Jobs 36-38 of jobs.md (my profile, editing it, logging out), through the app's screens against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    /**
     * A getter, so it is recomputed on each access, like session below, which is built from it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The tests read and write the token, batch and profile image through this session.
     */
    private val session get() = Session.getInstance(app)
    /**
     * Set by signIn; profile() compares the shown email with it and job38 reuses its token.
     */
    private lateinit var me: Backend.Account

    @Before
    fun setUp() {
        Backend.point()
        // Granted before any screen is built, so checks for these permissions pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * profile = false makes an account without profile details; the validation test expects its
     * server name to stay empty.
     */
    private fun signIn(profile: Boolean = true) { me = Backend.signIn(Backend.account("Pat Jones", profile)) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Asserts a click listener exists, then lets its posted work finish before the next step.
     */
    private fun click(activity: Activity, id: Int) { assertTrue(activity.findViewById<View>(id).performClick()); idle() }

    private fun switch(activity: Activity, id: Int) = activity.findViewById<CompoundButton>(id)

    /** A tap on a switch (it has a change listener, not a click listener). */
    private fun toggle(activity: Activity, id: Int) { switch(activity, id).performClick(); idle() }

    /** My profile as the server keeps it, read through the app's own client. */
    private fun server(): profileData =
        ApiProvider.getProfile(Constant.profile, app).getProfile().blockingFirst().data!!

    private fun profile(): ProfileActivity {
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // The screen loads the profile after it is built, so the test waits for the email before
        // going on.
        assertTrue(Screens.settle { text(screen, R.id.txt_email) == me.email })
        return screen
    }

    /** Opens EditProfile the way ProfileActivity does, with the loaded profile. */
    private fun edit(profile: ProfileActivity): EditProfile {
        click(profile, R.id.edit_profile)
        // Records the Intent and request code passed to startActivityForResult.
        val intent = shadowOf(profile).nextStartedActivityForResult
        assertEquals(EditProfile::class.java.name, intent.intent.component!!.className)
        assertEquals(Constant.EDIT_PROFILE, intent.requestCode)
        // Also reports window focus, which setup() alone does not send.
        return Robolectric.buildActivity(EditProfile::class.java, intent.intent).setup().windowFocusChanged(true).get()
    }

    /**
     * The most recently shown dialog, whether a DatePickerDialog or one of the app's own dialogs.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Picks [value] in the state or city popup list of EditProfile. */
    private fun pick(screen: EditProfile, row: Int, value: String) {
        click(screen, row)
        // The last PopupWindow shown; the row click is expected to have opened it.
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        val list = popup.contentView.findViewById<ListView>(R.id.list_item)
        // first() throws if the value is not among the adapter's items, as when no states were
        // seeded.
        val at = (0 until list.adapter.count).first { list.adapter.getItem(it) == value }
        // The click goes to the item TextView of a row built by the adapter, so the listener on
        // that view runs.
        assertTrue(list.adapter.getView(at, null, list).findViewById<TextView>(R.id.item).performClick())
        idle()
    }

    /** What the phone's job scheduler does with the seeding work the splash enqueues (J02). */
    private fun seedStates() {
        // runInsertData runs only while the state table is empty, so a second call does not insert
        // the rows again.
        if (DataBase.getInstance(app)!!.addStateDao().state()!!.isEmpty()) runInsertData()
    }

    @Test
    fun job36_viewMyProfileAndChooseWhatBuddiesSee() {
        signIn()
        val screen = profile()
        // The profile screen shows the date as Jan 01, 1990, while EditProfile shows Jan 1, 1990.
        assertTrue(Screens.texts(screen).containsAll(listOf("Hi Pat", "Pat Jones", me.email, "Jan 01, 1990", "Male", "Oregon", "Portland")))
        // Both switches start on for an account made with a profile.
        assertTrue(switch(screen, R.id.dob_visible).isChecked && switch(screen, R.id.email_visible).isChecked)

        toggle(screen, R.id.dob_visible)
        // The server's flag, not only the switch, must turn false.
        assertTrue(Screens.settle { !server().dob_visible!! })
        toggle(screen, R.id.email_visible)
        assertTrue(Screens.settle { !server().email_visible!! })

        // Turning email back on asks first; the switch stays off until "continue".
        toggle(screen, R.id.email_visible)
        assertFalse(switch(screen, R.id.email_visible).isChecked)
        assertEquals(app.getString(R.string.other_boddies), Tabs.message())
        // card_lyt_continue confirms; the later test uses card_lyt_cancel, which leaves the switch
        // off.
        assertTrue(dialog().findViewById<View>(R.id.card_lyt_continue).performClick())
        idle()
        assertTrue(switch(screen, R.id.email_visible).isChecked)
        assertTrue(Screens.settle { server().email_visible!! })
        // The email change leaves dob_visible as it was.
        assertFalse(server().dob_visible!!)
    }

    @Test
    fun job37_editAndSaveMyProfile() {
        signIn()
        seedStates()
        // The image URL before editing, compared after saving to show a new upload replaced it.
        val before = server().profile_img
        val profile = profile()
        val screen = edit(profile)
        assertEquals("Pat Jones", text(screen, R.id.edt_full_name))
        assertEquals("Jan 1, 1990", text(screen, R.id.edt_dob))
        // The email field is shown but cannot be edited.
        assertFalse(screen.findViewById<EditText>(R.id.edt_email).isEnabled)

        screen.findViewById<EditText>(R.id.edt_full_name).setText("Pat Smith")
        // Photo from the camera (its thumbnail comes back in the "data" extra).
        click(screen, R.id.img_profile)
        // Item 0 of the photo dialog is the camera; item 1 is the gallery, used in the last test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // receiveResult delivers the result to onActivityResult for that same request.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        assertTrue(Screens.settle { (screen.findViewById<ImageView>(R.id.img_profile).drawable as? BitmapDrawable)?.bitmap == photo })

        click(screen, R.id.layout_gender)
        // Item 0 of the gender list is Female; the validation test picks item 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals("Female", text(screen, R.id.edt_gender))
        click(screen, R.id.layout_dob)
        val picker = dialog() as DatePickerDialog
        // updateDate takes a zero-based month: 5 is June, so the field reads Jun 15, 1985 and the
        // server gets 1985-06-15.
        picker.updateDate(1985, 5, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Jun 15, 1985", text(screen, R.id.edt_dob))
        pick(screen, R.id.layout_state, "California")
        // The city comes after the state, since picking a city first only shows a message.
        pick(screen, R.id.layout_city, "San Diego")

        click(screen, R.id.btn_save_profile)
        // Saving finishes the screen; settle waits for that before the result is read.
        assertTrue(Screens.settle { screen.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val saved = server()
        assertEquals(listOf("Pat Smith", "Female", "1985-06-15", "California", "San Diego"),
            listOf(saved.name, saved.gender, saved.dob, saved.state, saved.city))
        assertNotEquals(before, saved.profile_img)
        // The new image URL lies under the server's files/ path.
        assertTrue(saved.profile_img!!.startsWith(Constant.BASE_URL + "files/"))

        // Back on my profile, the result re-renders the screen.
        shadowOf(profile).receiveResult(Intent(profile, EditProfile::class.java), Activity.RESULT_OK, shadowOf(screen).resultIntent)
        assertTrue(Screens.texts(profile).containsAll(listOf("Hi Pat", "Pat Smith", "Jun 15, 1985", "Female", "California", "San Diego")))
        // The session keeps the same image URL the server saved.
        assertEquals(saved.profile_img, session.profile)
    }

    @Test
    fun job38_logOut() {
        signIn()
        val screen = profile()
        // A non-zero batch, so the logout can be seen resetting it to 0.
        session.setBatch(3)
        click(screen, R.id.btn_logout_profile)
        assertTrue(dialogTexts().contains(app.getString(R.string.logout_txt)))
        // tv_no is the button that confirms the logout here.
        assertTrue(dialog().findViewById<TextView>(R.id.tv_no).performClick())
        assertTrue(Screens.settle { shadowOf(app).peekNextStartedActivity() != null })
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // Checked as a bitmask, since other flags may be set as well.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(screen.isFinishing)
        // The token is cleared to an empty string, not null.
        assertEquals("", session.getAccessToken)
        assertEquals(0, session.getBatch())
        // The server no longer accepts the old token.
        session.saveAccessToken(me.token)
        assertTrue(runCatching { server() }.isFailure)
    }

    @Test
    fun editProfileRefusesIncompleteFormsInOrder() {
        signIn(profile = false)
        seedStates()
        val screen = edit(profile())
        // City before any state.
        click(screen, R.id.layout_city)
        assertEquals(app.getString(R.string.please_select_state), Tabs.message())

        fun refused(expected: Int) { click(screen, R.id.btn_save_profile); assertEquals(app.getString(expected), Tabs.message()) }
        refused(R.string.valid_full_user_name)
        screen.findViewById<EditText>(R.id.edt_full_name).setText("Pat Jones")
        refused(R.string.please_select_gender)
        click(screen, R.id.layout_gender)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        refused(R.string.please_select_state_valid)
        pick(screen, R.id.layout_state, "Oregon")
        pick(screen, R.id.layout_city, "Portland")
        // Another state clears the city chosen before.
        pick(screen, R.id.layout_state, "California")
        refused(R.string.please_select_city_valid)
        assertFalse(screen.isFinishing)
        assertEquals("", server().name)
    }

    @Test
    fun visibilityCancelledKeepsSwitchOffAndLogoutEndsSessionEvenWhenServerRefuses() {
        signIn()
        val screen = profile()
        // The first tap turns phone visibility off with no prompt, as with the other fields.
        toggle(screen, R.id.phone_visible)
        assertTrue(Screens.settle { !server().phone_no_visible!! })
        toggle(screen, R.id.phone_visible)
        assertTrue(dialog().findViewById<View>(R.id.card_lyt_cancel).performClick())
        idle()
        assertFalse(switch(screen, R.id.phone_visible).isChecked)
        // Waits a fixed 500 with no condition, so a late update would reach the server before it
        // is read.
        Screens.settle(500)
        assertFalse(server().phone_no_visible!!)

        // The session ended elsewhere: the logout call fails, the device still signs out.
        ApiProvider.logout(Constant.logout, app).logout().blockingFirst()
        click(screen, R.id.btn_logout_profile)
        assertTrue(dialog().findViewById<TextView>(R.id.tv_no).performClick())
        assertTrue(Screens.settle { shadowOf(app).peekNextStartedActivity() != null })
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The token is cleared even though the server refused.
        assertEquals("", session.getAccessToken)
    }

    @Test
    fun galleryPictureWithoutAFilePathIsShown() {
        signIn()
        val screen = edit(profile())
        Robolectric.setupContentProvider(FakeGallery::class.java, "media")
        // The screen has to load this URI through the content resolver.
        val picked = Uri.parse("content://media/picker/0/8")
        click(screen, R.id.img_profile)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // Returns the picked URI as the data of the gallery request that item 1 started.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        // Robolectric bitmaps carry a description of their source, so finding the URI in it shows
        // the image came from the picked content.
        assertTrue(Screens.settle {
            (screen.findViewById<ImageView>(R.id.img_profile).drawable as? BitmapDrawable)?.bitmap?.let { shadowOf(it).description.contains("$picked") } == true
        })
    }
}
