/*
 * Drives the profile's edit screens end to end against the game server that SdkTestCase starts.
 * Each test stores a login, opens the dashboard and waits until the profile shows the account. It
 * then taps a profile row and waits until the matching screen is the current, resumed fragment.
 * Bad input is checked against the error text the screen shows. Good input is checked on the
 * server's stored account and, once the success dialog is confirmed, on the refreshed profile row.
 * The host and profile fields must be set, by openProfile or inline, before open or confirmSuccess
 * is called.
 */
package vlive.itap;

import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.u8.sdk.U8SDK;

import java.time.Duration;

import org.junit.Test;

import vlive.itap.gui.FragmentChangePwd;
import vlive.itap.gui.FragmentDatePickerSpinner;
import vlive.itap.gui.FragmentTransferAccount;
import vlive.itap.gui.FragmentUpdate;
import vlive.itap.gui.FragmentVerifyPhone;
import vlive.itap.gui.HostActivity;
import vlive.itap.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileEditTest extends SdkTestCase {
    /**
     * The dashboard activity of the current test; it is reassigned whenever a test reopens the
     * dashboard, since open, confirmSuccess and the assertions all read it.
     */
    private HostActivity host;
    /**
     * Root view of the profile fragment, kept while other screens are on top so tests can await
     * its refreshed rows afterwards.
     */
    private View profile;

    private void openProfile(String name) {
        // Registers the account on the server and saves its tokens so the dashboard opens logged
        // in; every account here starts with "secret-1", which the password test uses as the old
        // password.
        storeLogin(name, "secret-1");
        host = openDashboard();
        // awaitProfile returns only once the name row shows this account, so the profile's data
        // has loaded before any row is tapped.
        profile = awaitProfile(host, name).getView();
    }

    /** Opens the screen that the profile row leads to. */
    private View open(int row, Class<? extends Fragment> screen) {
        tap(profile.findViewById(row));
        // Waiting for the resumed state, not just the fragment's type, keeps getView below from
        // being read before the screen is set up.
        await(screen.getSimpleName(), () -> screen.isInstance(host.getCurrentFragment()) && host.getCurrentFragment().isResumed());
        return host.getCurrentFragment().getView();
    }

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Confirms the "update successful" message, which returns to the refreshed profile. */
    private void confirmSuccess() {
        // awaitMessage waits for a resumed message dialog and returns its "content" argument, so a
        // failure reply from the server shows up here as a different text.
        assertEquals(host.getString(R.string.sdk_vgame_string_notification_update_successful), awaitMessage(host));
        confirm(host);
    }

    @Test
    public void updateEmailSendsTheMailOtpAndTheProfileShowsIt() {
        openProfile("email_player");
        View screen = open(R.id.ui_fragment_dashboard_ll_email, FragmentUpdate.class);
        type(screen, R.id.edt_input, "not-an-email");
        tap(screen.findViewById(R.id.btn_submit));
        // The malformed address is refused on the screen itself: the error is read right after the
        // tap, with no await for a server reply.
        assertEquals(host.getString(R.string.sdk_vgame_string_update_email_error), text(screen, R.id.tv_wrong));

        type(screen, R.id.edt_input, "new.mail@example.com");
        tap(screen.findViewById(R.id.btn_submit));
        confirmSuccess();
        // The account record is read straight from the server; confirmSuccess has already waited
        // for the reply.
        assertEquals("new.mail@example.com", server.account("email_player").email);
        // The row shows a masked address, so the expected text is built with Utils.maskEmail
        // rather than written out.
        await("the new email", () -> text(profile, R.id.tv_email).equals(Utils.maskEmail("new.mail@example.com")));
    }

    @Test
    public void updateIdNumberChecksItsDigits() {
        openProfile("id_player");
        View screen = open(R.id.ui_fragment_dashboard_ll_id_number, FragmentUpdate.class);
        // Five digits are refused here, while nine digits are accepted below.
        type(screen, R.id.edt_input, "12345");
        tap(screen.findViewById(R.id.btn_submit));
        assertEquals(host.getString(R.string.sdk_vgame_string_update_id_error), text(screen, R.id.tv_wrong));

        type(screen, R.id.edt_input, "123456789");
        tap(screen.findViewById(R.id.btn_submit));
        confirmSuccess();
        assertEquals("123456789", server.account("id_player").passport);
        // The row masks the middle: "123456789" shows as "123***789", the first three and last
        // three digits kept.
        await("the ID number", () -> text(profile, R.id.tv_cccd).equals("123***789"));
    }

    @Test
    public void birthdayIsPickedWithTheDatePicker() {
        openProfile("birthday_player");
        View screen = open(R.id.ui_fragment_dashboard_ll_birthday, FragmentUpdate.class);
        tap(screen.findViewById(R.id.edt_input));
        // Tapping the input opens the date picker as a child fragment of the update screen, taken
        // here as its first child.
        FragmentDatePickerSpinner picker = (FragmentDatePickerSpinner) host.getCurrentFragment().getChildFragmentManager().getFragments().get(0);
        ((DatePicker) picker.getView().findViewById(R.id.ui_fragment_date_picker)).updateDate(1995, 0, 5);
        tap(picker.getView().findViewById(R.id.ui_fragment_date_picker_btn_ok));
        // The field shows day/month/year: 5 January 1995 becomes "05/01/1995".
        assertEquals("05/01/1995", text(screen, R.id.edt_input));

        tap(screen.findViewById(R.id.btn_submit));
        confirmSuccess();
        // The server receives the date as an ISO date-time at midnight.
        assertEquals("1995-01-05T00:00:00", server.account("birthday_player").birthday);
        // The row hides the year's last two digits: "05/01/1995" shows as "05/01/19**".
        await("the birthday", () -> text(profile, R.id.tv_birthday).equals("05/01/19**"));
    }

    @Test
    public void phoneIsVerifiedWithTheOtpAfterTheResendLock() {
        storeLogin("phone_player", "secret-1");
        // The number is set before the dashboard opens, so the profile loads it still unverified.
        server.account("phone_player").mobile = "0987654321";
        host = openDashboard();
        profile = awaitProfile(host, "phone_player").getView();
        assertEquals(host.getString(R.string.sdk_vgame_not_verified), text(profile, R.id.tv_not_verified_phone));
        View screen = open(R.id.ui_fragment_dashboard_ll_phone, FragmentVerifyPhone.class);
        type(screen, R.id.ui_fragment_common_edt_phone, "12345");
        tap(screen.findViewById(R.id.btn_otp));
        assertEquals(host.getString(R.string.sdk_vgame_string_update_phone_invalid_format), text(screen, R.id.txt_error));

        type(screen, R.id.ui_fragment_common_edt_phone, "0912345678");
        tap(screen.findViewById(R.id.btn_otp));
        Button resend = screen.findViewById(R.id.btn_otp);
        // Both the server's stored OTP and the enabled submit button are awaited, since the reply
        // arrives on the main looper.
        await("the OTP", () -> server.phoneOtp("0912345678") != null && screen.findViewById(R.id.btn_submit).isEnabled());
        assertFalse(resend.isEnabled());
        // idleFor moves Robolectric's main looper clock: the lock still holds at 99 seconds and
        // has ended by 101, so it lasts between those two.
        shadowOf(host.getMainLooper()).idleFor(Duration.ofSeconds(99));
        assertFalse(resend.isEnabled());
        shadowOf(host.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(resend.isEnabled());

        type(screen, R.id.ui_fragment_common_edt_otp, "wrong");
        tap(screen.findViewById(R.id.btn_submit));
        // A wrong code is refused by the server in a dialog, which must be confirmed before the
        // screen can be used again.
        assertEquals("Mã OTP không đúng", awaitMessage(host));
        confirm(host);
        type(screen, R.id.ui_fragment_common_edt_otp, server.phoneOtp("0912345678"));
        tap(screen.findViewById(R.id.btn_submit));
        confirmSuccess();
        assertEquals("0912345678", server.account("phone_player").mobile);
        // A confirmed phone is stored with confirmCode 2.
        assertEquals(2, server.account("phone_player").confirmCode);
        // The verified phone shows masked as "091****678" and the not-verified label is emptied.
        await("the verified phone", () -> text(profile, R.id.tv_phone).equals("091****678") && text(profile, R.id.tv_not_verified_phone).isEmpty());
    }

    @Test
    public void phoneScreenOpensWithoutTheProfileAndItsLockStopsWithIt() throws Exception {
        storeLogin("early_player", "secret-1");
        // Nothing answers at this address, so the profile fails to load and its rows show no data.
        pointApiAt("http://127.0.0.1:1/");
        host = openDashboard();
        // The failed load shows an error dialog, which must be closed before the rows can be
        // tapped.
        awaitMessage(host);
        confirm(host);
        // Points back at the server before the OTP request; the API clients are made anew at their
        // next use.
        pointApiAt(server.baseUrl());
        // Read by tag instead of awaitProfile, since the name row never fills in after the failed
        // load.
        profile = host.getCurrentFragment().getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_PROFILE").getView();
        View screen = open(R.id.ui_fragment_dashboard_ll_phone, FragmentVerifyPhone.class);
        type(screen, R.id.ui_fragment_common_edt_phone, "0911111111");
        tap(screen.findViewById(R.id.btn_otp));
        await("the OTP", () -> server.phoneOtp("0911111111") != null && screen.findViewById(R.id.btn_submit).isEnabled());

        // Recreating the activity drops the screen while its resend lock still counts; running the
        // clock 101 seconds lets the lock end with the screen gone, and the test passes if nothing
        // throws.
        host.recreate();
        shadowOf(host.getMainLooper()).idleFor(Duration.ofSeconds(101));
    }

    @Test
    public void changePasswordChecksTheInputAndSendsTheNewOne() {
        openProfile("pass_player");
        View screen = open(R.id.txtChangePass, FragmentChangePwd.class);
        // Each row gives the old, new and confirm passwords, then the error expected: a confirm
        // that differs, a new password equal to the old, and one too short.
        String[][] cases = {
                {"secret-1", "secret-2", "secret-3", host.getString(R.string.sdk_vgame_string_error_input_password_confirm)},
                {"secret-1", "secret-1", "secret-1", host.getString(R.string.sdk_vgame_string_error_input_password_different)},
                {"secret-1", "abc", "abc", host.getString(R.string.sdk_vgame_string_error_input_password_short)},
        };
        for (String[] input : cases) {
            type(screen, R.id.ui_fragment_common_edt_old_pwd, input[0]);
            type(screen, R.id.ui_fragment_common_edt_pwd, input[1]);
            type(screen, R.id.ui_fragment_common_edt_confirm_pwd, input[2]);
            tap(screen.findViewById(R.id.btn_submit));
            // The error is read at once, with no dialog, so these checks happen on the screen
            // before any request.
            assertEquals(input[3], text(screen, R.id.txt_error));
        }

        // A wrong old password passes the screen's checks and is refused by the server in a
        // dialog.
        type(screen, R.id.ui_fragment_common_edt_old_pwd, "wrong-old");
        type(screen, R.id.ui_fragment_common_edt_pwd, "secret-2");
        type(screen, R.id.ui_fragment_common_edt_confirm_pwd, "secret-2");
        tap(screen.findViewById(R.id.btn_submit));
        assertEquals("Mật khẩu cũ không đúng", awaitMessage(host));
        confirm(host);
        // Only the old password is retyped; the new and confirm fields still hold "secret-2".
        type(screen, R.id.ui_fragment_common_edt_old_pwd, "secret-1");
        tap(screen.findViewById(R.id.btn_submit));
        confirmSuccess();
        // The server stores the MD5 of the new password.
        assertEquals(Utils.md5("secret-2"), server.account("pass_player").passwordMd5);
    }

    @Test
    public void guestAccountIsConvertedToAUsernameAccount() {
        openProfile("guest_player");
        // The status changes after the first load, so the dashboard is closed and reopened to load
        // the profile again with it.
        server.account("guest_player").status = 21;
        host.finish();
        host = openDashboard();
        profile = awaitProfile(host, "guest_player").getView();
        // With this status the change-password row reads "convert account" and leads to the
        // transfer screen.
        assertEquals(host.getString(R.string.sdk_vgame_string_convert_account), text(profile, R.id.txtChangePass));

        View screen = open(R.id.txtChangePass, FragmentTransferAccount.class);
        type(screen, R.id.ui_fragment_common_edt_username, "converted_player");
        type(screen, R.id.ui_fragment_common_edt_pwd, "secret-7");
        type(screen, R.id.ui_fragment_common_edt_confirm_pwd, "secret-7");
        tap(screen.findViewById(R.id.btn_submit));
        confirmSuccess();
        // The converted account is found under its new username with status 1 and the new
        // password's MD5.
        assertEquals(1, server.account("converted_player").status);
        assertEquals(Utils.md5("secret-7"), server.account("converted_player").passwordMd5);
    }

    @Test
    public void deactivatingAfterConfirmationForcesALogout() {
        openProfile("deactive_player");
        tap(profile.findViewById(R.id.txtDeActive));
        // The screen's class is not checked; the await waits for a current view that holds the
        // deactivate button.
        await("the deactivate screen", () -> host.getCurrentFragment() != null && host.getCurrentFragment().getView() != null
                && host.getCurrentFragment().getView().findViewById(R.id.btnDeActive) != null);
        tap(host.getCurrentFragment().getView().findViewById(R.id.btnDeActive));
        // The first dialog asks for confirmation; the second reports the deactivation and names
        // the account.
        assertEquals(host.getString(R.string.sdk_vgame_string_de_active), awaitMessage(host));
        confirm(host);

        assertEquals("Tài khoản deactive_player đã được vô hiệu hóa", awaitMessage(host));
        confirm(host);
        // Running the clock 100 ms lets the logout that follows the dialog reach U8SDK.
        shadowOf(host.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, U8SDK.getInstance().logoutCount);
        assertTrue(server.account("deactive_player").deactivated);
        assertTrue(U8SDK.getInstance().results.contains("8 logout success"));
    }
}
