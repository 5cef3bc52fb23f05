/*
 * Robolectric tests for the settings, profile and feedback pages reached from the Mine tab, run
 * against the test server. startLoggedIn first logs in through PhoneSmsActivity with the code the
 * server last sent, so each test starts as a real logged-in user. Later pages are built from the
 * intents MainActivity or SettingActivity started, and their results are fed back with
 * receiveResult to check how the caller reacts. Stored choices are checked both in
 * SharedController and on a freshly built SettingActivity. Popup choices are made in the
 * application's latest PopupWindow.
 */
package com.velmezo.cn.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmezo.cn.AppTestBase;
import com.velmezo.cn.MainActivity;
import com.velmezo.cn.R;
import com.velmezo.cn.login.phone.PhoneSmsActivity;
import com.velmezo.cn.util.GlobalStatus;
import com.velmezo.cn.util.SharedController;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class SettingTest extends AppTestBase {
    /**
     * Set by startLoggedIn; later steps click it and deliver results to it.
     */
    private MainActivity main;

    /** The app started on the Mine page, logged in with the given phone through the SMS page. */
    private void startLoggedIn(String phone) throws Exception {
        // Opening the Mine tab first puts MainActivity where a login result would return.
        main = startApp();
        click(main, R.id.mHmMineLayout);
        waitFor(() -> main.findViewById(R.id.mMineLogin) != null);
        Intent smsIntent = new Intent(main, PhoneSmsActivity.class).putExtra("phone", phone);
        // The SMS page is built directly from an intent carrying the phone number, not reached by
        // clicking through the login pages.
        PhoneSmsActivity sms = Robolectric.buildActivity(PhoneSmsActivity.class, smsIntent).setup().get();
        // Resend asks the server for a code. The wait ensures a code is recorded before it is
        // typed in.
        click(sms, R.id.mPhoneSmsResend);
        waitFor(() -> server.lastSmsCode(phone) != null);
        ((EditText) sms.findViewById(R.id.mPhoneSmsCodeEdit)).setText(server.lastSmsCode(phone));
        click(sms, R.id.mPhoneSmsSubmit);
        // The page finishing after submit marks the end of the login. The login flag is checked
        // right after.
        waitFor(sms::isFinishing);
        assertTrue(GlobalStatus.mLoginStatus);
    }

    /**
     * Returns the latest startActivityForResult record after the click, so the caller can read its
     * request code and intent.
     */
    private ShadowActivity.IntentForResult clickForResult(Activity a, int id) {
        click(a, id);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Taps the row at index in the latest popup's list of choices. */
    private static void choose(int listId, int index) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ViewGroup) popup.getContentView().findViewById(listId)).getChildAt(index).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void settingsStoreSwitchesAndChoicesOpenPagesAndLogout() throws Exception {
        startLoggedIn("13600136000");
        // Settings open with request code 19; the same intent is reused to build the page twice.
        ShadowActivity.IntentForResult req = clickForResult(main, R.id.mMineHeaderSetting);
        assertEquals(19, req.requestCode);
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class, req.intent).setup().get();
        SharedController prefs = SharedController.getInstance();

        ((Switch) set.findViewById(R.id.mSettingBeautiSwitch)).setChecked(false);
        assertFalse(prefs.getBooleanInDefault("set_beauti_switch", true));
        assertEquals(View.GONE, set.findViewById(R.id.mSettingBeautiDetailLayout).getVisibility());
        ((Switch) set.findViewById(R.id.mSettingCameraFrontSwitch)).setChecked(false);
        assertFalse(prefs.getBooleanInDefault("set_video_front_camera", true));
        ((Switch) set.findViewById(R.id.mSettingVideoSwitch)).setChecked(false);
        assertFalse(prefs.getBooleanInDefault("set_video_switch", true));
        assertEquals(View.GONE, set.findViewById(R.id.mSettingBeautiLayout).getVisibility());

        // The filter choice is stored as its index (2), and the label shows the string at that
        // index of setting_filters. The whiten choice below works the same way with index 1.
        String[] filters = set.getResources().getStringArray(R.array.setting_filters);
        click(set, R.id.mSettingFilterLevel);
        choose(R.id.mSettingPopupItems, 2);
        assertEquals(2, prefs.getInt("set_video_filter"));
        assertEquals(filters[2], ((TextView) set.findViewById(R.id.mSettingFilterLevel)).getText().toString());
        String[] whitens = set.getResources().getStringArray(R.array.setting_whitens);
        click(set, R.id.mSettingWhitenArrow);
        choose(R.id.mSettingPopupItems, 1);
        assertEquals(1, prefs.getInt("set_video_whiten_factor"));
        assertEquals(whitens[1], ((TextView) set.findViewById(R.id.mSettingWhitenLevel)).getText().toString());

        click(set, R.id.mSettingAboutLayout);
        CommonSetActivity about = next(set, CommonSetActivity.class);
        assertEquals(View.VISIBLE, about.findViewById(R.id.mCommonSetAboutLayout).getVisibility());
        click(set, R.id.mSettingUserNoteLayout);
        // pagetype tells RuleActivity which text to show: 0 for the user note, 1 for the private
        // page. The -1 default makes a missing extra fail the check.
        assertEquals(0, next(set, RuleActivity.class).getIntent().getIntExtra("pagetype", -1));
        click(set, R.id.mSettingPrivateLayout);
        assertEquals(1, next(set, RuleActivity.class).getIntent().getIntExtra("pagetype", -1));
        click(set, R.id.mSettingCallbackLayout);
        next(set, CallbackAcitivity.class);

        // stored choices come back on the next visit
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, req.intent).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.mSettingVideoSwitch)).isChecked());
        ((Switch) again.findViewById(R.id.mSettingVideoSwitch)).setChecked(true); // the stored values, not the layout's
        assertFalse(((Switch) again.findViewById(R.id.mSettingBeautiSwitch)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.mSettingCameraFrontSwitch)).isChecked());
        assertEquals(filters[2], ((TextView) again.findViewById(R.id.mSettingFilterLevel)).getText().toString());

        // Logout is done on the first settings page. It answers 20, finishes, and clears both the
        // in-memory flag and the stored login_flag.
        click(set, R.id.mSettingLogoutNote);
        assertEquals(20, shadowOf(set).getResultCode());
        assertTrue(set.isFinishing());
        assertFalse(GlobalStatus.mLoginStatus);
        assertFalse(prefs.getBoolean("login_flag"));
        // When MainActivity gets 20, the header falls back to a guest: the login button shows, and
        // the name comes from GlobalStatus with the guest prefix.
        shadowOf(main).receiveResult(req.intent, 20, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mMineLogin).getVisibility());
        assertEquals(GlobalStatus.mUserinfo.getName(), ((TextView) main.findViewById(R.id.mMineUserName)).getText().toString());
        assertTrue(GlobalStatus.mUserinfo.getName().startsWith("游客"));
    }

    @Test
    public void profileUploadsAvatarChangesNameAndSexAndSaves() throws Exception {
        startLoggedIn("13500135000");
        // The profile page opens with request code 13.
        ShadowActivity.IntentForResult req = clickForResult(main, R.id.mMineArrow);
        assertEquals(13, req.requestCode);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, req.intent).setup().get();

        ShadowActivity.IntentForResult nameReq = clickForResult(profile, R.id.mProfileName);
        ChangeNameActivity change = Robolectric.buildActivity(ChangeNameActivity.class, nameReq.intent).setup().get();
        EditText name = change.findViewById(R.id.mChangeNameEdit);
        // A name of spaces only is rejected with a toast, and the page stays open.
        name.setText("  ");
        click(change, R.id.mChangeNameSave);
        assertEquals(change.getString(R.string.own_change_name_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        // Surrounding spaces are trimmed, so "  读书人 " is saved as "读书人" and answered with result
        // 18. That result's intent is handed back to the profile page.
        name.setText("  读书人 ");
        click(change, R.id.mChangeNameSave);
        assertEquals(18, shadowOf(change).getResultCode());
        shadowOf(profile).receiveResult(nameReq.intent, 18, shadowOf(change).getResultIntent());
        assertEquals("读书人", ((TextView) profile.findViewById(R.id.mProfileName)).getText().toString());

        // Picking female in the popup sets the label now. It is saved later as sex 2.
        click(profile, R.id.mProfileSex);
        PopupWindow sexPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sexPopup.getContentView().findViewById(R.id.mProfileSexFemale).performClick();
        assertFalse(sexPopup.isShowing());
        assertEquals(profile.getString(R.string.setting_profile_sex_female), ((TextView) profile.findViewById(R.id.mProfileSex)).getText().toString());
        View save = profile.findViewById(R.id.mProfileSave);
        assertFalse(save.isActivated()); // Save needs a name, a sex and an icon, and this user has no icon yet

        // avatar: storage permission (the system grants it), the device's picker, then its crop app
        click(profile, R.id.mProfileIcon);
        // Request code 52 is the storage permission request. Granting it is what leads the page to
        // start the picker.
        profile.onRequestPermissionsResult(52, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // After a picked image, the page starts the crop action with an output file of
        // usericon.png in external storage. The test writes a 40×40 PNG there, as the crop app
        // would.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri out = crop.intent.getParcelableExtra("output");
        File cropped = new File(out.getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "usericon.png"), cropped);
        try (FileOutputStream fos = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        // Once the crop returns OK, the file is uploaded, and Save becomes active when the server
        // answers with the icon's URL.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitFor(save::isActivated); // the uploaded icon's URL has come back
        click(profile, R.id.mProfileSave);
        waitFor(profile::isFinishing);
        // A saved profile answers 14. GlobalStatus then holds the new name, sex 2 and an icon URL
        // under the server's files/ path, and the nickname is also stored in preferences.
        assertEquals(14, shadowOf(profile).getResultCode());
        assertEquals("读书人", GlobalStatus.mUserinfo.getName());
        assertEquals(2, GlobalStatus.mUserinfo.getSex());
        assertTrue(GlobalStatus.mUserinfo.getHeadimgurl().startsWith(server.getBaseUrl() + "files/"));
        assertEquals("读书人", SharedController.getInstance().getString("wx_nick_name"));
        // Result 14 makes the Mine header show the new name and a visible sex icon.
        shadowOf(main).receiveResult(req.intent, 14, null);
        assertEquals("读书人", ((TextView) main.findViewById(R.id.mMineUserName)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mMineUserSex).getVisibility());

        // nothing changed: Save only notes it
        ProfileActivity same = Robolectric.buildActivity(ProfileActivity.class, req.intent).setup().get();
        // a cancelled crop: the last crop's file, still at the output path, is not uploaded
        click(same, R.id.mProfileIcon);
        same.onRequestPermissionsResult(52, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(same).receiveResult(shadowOf(same).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        // Crop cancelled: usericon.png from the earlier crop is still on disk, yet nothing is
        // uploaded and Save stays inactive.
        shadowOf(same).receiveResult(shadowOf(same).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        settle(500);
        assertFalse(same.findViewById(R.id.mProfileSave).isActivated());
        // With nothing changed, Save only shows the no-change toast and keeps the page open.
        click(same, R.id.mProfileSave);
        assertEquals(same.getString(R.string.setting_profile_nochange_note), ShadowToast.getTextOfLatestToast());
        assertFalse(same.isFinishing());
    }

    /**
     * Needs the position to be laid out, or findViewHolderForAdapterPosition yields null. Callers
     * therefore settle or scroll before reading a row.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackListsAnswersWithPagingAndSubmitsQuestionWithPictures() throws Exception {
        startLoggedIn("13400134000");
        // Eleven answers are one more than a page. The count 10 + 2 is a page plus the list's
        // header and footer rows.
        for (int i = 1; i <= 11; i++) server.answerFeedback(GlobalStatus.mUserinfo.getUid(), "答复" + i);
        ShadowActivity.IntentForResult req = clickForResult(main, R.id.mMineHeaderSetting);
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class, req.intent).setup().get();
        click(set, R.id.mSettingCallbackLayout);
        CallbackAcitivity fb = held(CallbackAcitivity.class, shadowOf(set).getNextStartedActivity(), // answered before onStart
                a -> ((RecyclerView) a.findViewById(R.id.mCallbackListView)).getAdapter().getItemCount() == 10 + 2).get();
        RecyclerView list = fb.findViewById(R.id.mCallbackListView); // a page, the header and footer rows
        settle(100);
        // Row 0 is the header, so row 1 holds the newest answer, "答复11", credited to customer
        // service.
        assertEquals("答复11", text(row(list, 1), R.id.mCallbackContent));
        assertEquals("客服", text(row(list, 1), R.id.mCallbackUserName));
        list.scrollBy(0, 100000); // to the end: the older page is appended
        waitFor(() -> list.getAdapter().getItemCount() == 11 + 2);

        click(fb, R.id.mCallbackCreate);
        View form = fb.findViewById(R.id.mCallBackCreateLayout);
        assertEquals(View.VISIBLE, form.getVisibility());
        View submit = fb.findViewById(R.id.mCallbackSubmit);
        // Submit is active only while the input has text.
        assertFalse(submit.isActivated());
        ((EditText) fb.findViewById(R.id.mCallBackInput)).setText("能否支持夜间模式？");
        assertTrue(submit.isActivated());
        GridView pics = fb.findViewById(R.id.mCallBackPics);
        settle(100);
        // Cell 0 of the grid is the add tile, and it opens the album picker.
        pics.getChildAt(0).findViewById(R.id.mUgcCreatePic).performClick(); // the add tile
        assertEquals(AlbumActivity.class.getName(), shadowOf(fb).getNextStartedActivity().getComponent().getClassName());
        ArrayList<AlbumFile> chosen = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) chosen.add(picture(fb, name));
        AlbumActivity.sResult.onAction(chosen); // the album hands back the user's choice
        // Two pictures plus the add tile make 3 cells. With three pictures the add tile is
        // dropped, so the count stays at 3.
        assertEquals(3, pics.getAdapter().getCount()); // two pictures and the add tile
        chosen.add(picture(fb, "c.png"));
        AlbumActivity.sResult.onAction(chosen);
        assertEquals(3, pics.getAdapter().getCount()); // three pictures, no add tile

        click(fb, R.id.mCallbackSubmit);
        // A successful submit hides the form and resets it: empty input, inactive submit, and only
        // the add tile in the grid.
        waitFor(() -> form.getVisibility() != View.VISIBLE);
        assertEquals("", ((EditText) fb.findViewById(R.id.mCallBackInput)).getText().toString());
        assertFalse(submit.isActivated());
        assertEquals(1, pics.getAdapter().getCount());
        click(fb, R.id.mCallbackCreate); // a new message: the picker starts with nothing ticked
        settle(100);
        pics.getChildAt(0).findViewById(R.id.mUgcCreatePic).performClick();
        // The next form's picker gets an empty checked list, so pictures from the sent message are
        // not carried over.
        assertTrue(shadowOf(fb).getNextStartedActivity().getParcelableArrayListExtra(Album.KEY_INPUT_CHECKED_LIST).isEmpty());
        // After the submit, the list reloads the newest page and replaces the 11 loaded answers.
        // Row 1 is then the user's own message, with its picture area shown.
        waitFor(() -> list.getAdapter().getItemCount() == 10 + 2); // the newest page again, in place of both
        list.scrollToPosition(0);
        settle(100);
        View mine = row(list, 1);
        assertEquals("能否支持夜间模式？", text(mine, R.id.mCallbackContent));
        assertEquals(GlobalStatus.mUserinfo.getName(), text(mine, R.id.mCallbackUserName));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mUgcPicNineLayout).getVisibility());
    }

    /**
     * Writes an 8×8 PNG to the activity's cache directory. It is wrapped as an AlbumFile whose
     * path and thumbnail path are the same file, the form the album hands back.
     */
    private static AlbumFile picture(Activity a, String name) throws Exception {
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream fos = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        AlbumFile file = new AlbumFile();
        file.setPath(f.getPath());
        file.setThumbPath(f.getPath());
        file.setMimeType("image/png");
        return file;
    }
}
