/*
 * Drives the app end to end on contact flows: searching a user by mobile, uploading the device
 * phone book, the READ_CONTACTS prompt, and scanning a QR code into a profile. Each test starts
 * the app with JobSupport.startApp and creates accounts through FriendSupport or
 * JobSupport.loginBySms. It then clicks through the screens and waits with idleUntil until the UI
 * or StandInServer.STORE reaches the expected state. PhoneBook, installed by phoneBook, supplies
 * the rows the app reads from ContactsContract. frame builds camera preview bytes, and
 * answerPermission hands a permission answer to the activity. STORE is only read inside
 * synchronized (StandInServer.STORE).
 */
package com.mimerex.jieyou;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.message.activity.BindContactsActivity;
import com.mimerex.jieyou.ui.main.message.activity.ContactsActivity;
import com.mimerex.jieyou.ui.main.message.activity.LookContactsActivity;
import com.mimerex.jieyou.ui.main.message.activity.ScanQrCodeActivity;
import com.mimerex.jieyou.ui.main.message.activity.UserInfoActivity;
import com.mimerex.jieyou.ui.main.mine.activity.MyQrCodeActivity;
import com.mimerex.jieyou.ui.main.search.activity.SearchFriendActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ContactJobsTest {

    /** The device phone book: ContactsContract's Phone rows (display name, number as stored). */
    public static class PhoneBook extends ContentProvider {
        /**
         * Each row is {display name, number as written}. phoneBook fills them before the app
         * queries, and the cursor returns them in insertion order.
         */
        final List<String[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has exactly the caller's projection. Every column other than DISPLAY_NAME
            // gets the number, so row {"Bob", "138 8000 0053"} under {DISPLAY_NAME, NUMBER} yields
            // ("Bob", "138 8000 0053"). Selection, arguments and sort order are ignored, so any
            // sorting or grouping the screens show is done by the app.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME.equals(projection[i]) ? row[0] : row[1];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only here: insert, delete and update change no rows and report
            // nothing done.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Arguments alternate name, number, so the count must be even. ("Bob", "10086") adds one row.
     */
    private static PhoneBook phoneBook(String... nameAndNumber) {
        PhoneBook book = new PhoneBook();
        for (int i = 0; i < nameAndNumber.length; i += 2) {
            book.rows.add(new String[]{nameAndNumber[i], nameAndNumber[i + 1]});
        }
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries in this
        // test to this book, so the app reads exactly these rows.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, book);
        return book;
    }

    private static Store.User user(String userId) {
        // Takes the same lock every STORE check in the tests holds. Callers that read the returned
        // user's fields lock again around those reads.
        synchronized (StandInServer.STORE) {
            return StandInServer.STORE.users.get(userId);
        }
    }

    /** 消息 tab → "+" → one entry of MessageAddWindows. */
    private static void openFromPlus(MainActivity main, int entryId) {
        // Selects the message tab first, so that the + icon clicked next is the one on the visible
        // page.
        JobSupport.click(main.findViewById(R.id.ll_message_root));
        JobSupport.click(main.findViewById(R.id.iv_add_friend));
        // The + menu is a PopupWindow. The shadow application keeps the last one shown, and the
        // entry is looked up by id in its content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the + menu", popup);
        JobSupport.click(popup.getContentView().findViewById(entryId));
    }

    /** Taps WeChat in the share panel the app shows; returns what was shared. */
    private static ShareAction.Shared inviteByWeChat() {
        // The invite button opens the share panel as a dialog, so the latest dialog is taken as
        // that panel.
        android.app.Dialog panel = ShadowDialog.getLatestDialog();
        assertNotNull("the share panel", panel);
        RecyclerView platforms = panel.findViewById(R.id.rv_share);
        // Clearing SHARED before the tap means the wait ends only on the share made here, and
        // index 0 is that share.
        ShareAction.SHARED.clear();
        // Row 0 of the platform list is tapped; callers assert that the resulting platform is
        // WEIXIN.
        JobSupport.click(FriendSupport.row(platforms, 0));
        JobSupport.idleUntil("the share", () -> !ShareAction.SHARED.isEmpty());
        return ShareAction.SHARED.get(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Find a user by mobile and follow / unfollow; an unknown number offers the invite. */
    @Test
    public void findFriendByMobile() {
        MainActivity main = JobSupport.startApp();
        // Accounts are created in the order given. ids[0] is the user whose follows the test
        // checks, and 13880000042 already follows it, so the first result offers the follow-back
        // label.
        String[] ids = FriendSupport.users(new String[]{"13880000041", "13880000042"});

        openFromPlus(main, R.id.tv_add_friend);
        SearchFriendActivity search = JobSupport.follow(main, SearchFriendActivity.class);
        EditText field = search.findViewById(R.id.et_search);
        Button follow = search.findViewById(R.id.btn_follow);
        // The surrounding spaces do not stop the match: the result below is user 0042.
        field.setText(" 13880000042 ");
        // Sends the search key action that the field's editor listener handles.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView name = search.findViewById(R.id.tv_user_name);
        // The wait ends when the nickname appears. Nicknames in these tests are 用户 plus the
        // mobile's last four digits.
        JobSupport.idleUntil("the search result", () -> name.getText().toString().equals("用户0042"));
        assertEquals("回关", follow.getText().toString());

        JobSupport.click(follow);
        // STORE is read only after the label has changed, by which time the server has recorded
        // the follow.
        JobSupport.idleUntil("followed", () -> follow.getText().toString().equals("已关注"));
        synchronized (StandInServer.STORE) {
            assertTrue(user(ids[0]).following.containsKey(ids[1]));
        }
        JobSupport.click(follow);
        // After unfollowing, the label reads plain 关注 rather than the follow-back label, even
        // though 0042 still follows.
        JobSupport.idleUntil("unfollowed", () -> follow.getText().toString().equals("关注"));
        synchronized (StandInServer.STORE) {
            assertFalse(user(ids[0]).following.containsKey(ids[1]));
        }

        // 13880000049 has no account: the result shows the number itself as the name, and the
        // button offers the invite.
        field.setText("13880000049");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        JobSupport.idleUntil("the unknown number", () -> name.getText().toString().equals("13880000049"));
        assertEquals("邀请", follow.getText().toString());
        JobSupport.click(follow);
        ShareAction.Shared shared = inviteByWeChat();
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform);
        assertFalse(shared.link.isEmpty());
    }

    /**
     * Upload the phone book, see the A-Z list with who is registered, follow back, unfollow,
     * invite; then the contacts screen shows the list and unfollows too.
     */
    @Test
    public void uploadContactsAndFollow() {
        MainActivity main = JobSupport.startApp();
        // 0052 follows me; I follow 0053; 0059 is not registered
        String[] ids = FriendSupport.users(new String[]{"13880000051", "13880000052"});
        String followed = JobSupport.loginBySms("13880000053");
        JobSupport.loginBySms("13880000051");
        FriendSupport.followAsApp(followed);
        // Four contacts cover each case: an unregistered number (0059), a number with spaces
        // (Bob), a follower (阿姨) and a name that starts with no letter (#1 with 10086).
        phoneBook("赵六", "13880000059", "Bob", "138 8000 0053", "阿姨", "13880000052", "#1", "10086");
        // Granting ahead means the upload does not stop at a prompt. The refused path is covered
        // by uploadContactsAsksForPermission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        openFromPlus(main, R.id.tv_phone_contacts);
        ContactsActivity contacts = JobSupport.follow(main, ContactsActivity.class);
        // Before anything has been uploaded, the contacts screen shows the upload tip rather than
        // a list.
        JobSupport.idleUntil("the upload tip",
                () -> contacts.findViewById(R.id.rl_upload_tips_root).getVisibility() == View.VISIBLE);

        JobSupport.click(contacts.findViewById(R.id.rl_upload_tips_root));
        BindContactsActivity bind = JobSupport.follow(contacts, BindContactsActivity.class);
        Button upload = bind.findViewById(R.id.btn_contacts);
        assertEquals("上传通讯录找好友", upload.getText().toString());
        JobSupport.click(upload);
        // All four numbers are uploaded, including 10086, which has no account.
        JobSupport.idleUntil("the upload", () -> {
            synchronized (StandInServer.STORE) {
                return user(ids[0]).uploadedMobiles.size() == 4;
            }
        });
        // After the upload the same button switches from uploading to viewing the matched
        // contacts.
        assertEquals("查看通讯录好友", upload.getText().toString());
        synchronized (StandInServer.STORE) {
            // The number is stored exactly as the book gives it, spaces included.
            assertTrue(user(ids[0]).uploadedMobiles.contains("138 8000 0053"));
        }

        JobSupport.click(upload);
        LookContactsActivity look = JobSupport.follow(bind, LookContactsActivity.class);
        RecyclerView list = look.findViewById(R.id.rv_contacts);
        // 8 items are 4 section headers plus 4 contacts. Headers sit at even positions, so 阿姨 is
        // at 1, Bob at 3, 赵六 at 5 and #1 at 7.
        JobSupport.idleUntil("the contact list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        // The Chinese names are filed under the letter of their reading (阿姨 under A, 赵六 under Z).
        // The name that starts with no letter comes last, under #.
        assertEquals("A 阿姨 B Bob Z 赵六 # #1", shownRows(list));
        // A registered contact's row adds their app nickname next to the phone book name.
        assertEquals("解油昵称：用户0052", text(FriendSupport.row(list, 1), R.id.tv_jieyou_nickname));
        assertEquals("回关", text(FriendSupport.row(list, 1), R.id.btn_follow));
        assertEquals("已关注", text(FriendSupport.row(list, 3), R.id.btn_follow));
        assertEquals("邀请", text(FriendSupport.row(list, 5), R.id.btn_follow));

        // follow back 阿姨: she is the one followed
        JobSupport.click(FriendSupport.row(list, 1).findViewById(R.id.btn_follow));
        // Following back a follower gives the mutual label. STORE then holds both this follow and
        // the earlier one of 0053.
        JobSupport.idleUntil("阿姨 followed", () -> text(FriendSupport.row(list, 1), R.id.btn_follow).equals("互相关注"));
        synchronized (StandInServer.STORE) {
            assertTrue(user(ids[0]).following.containsKey(ids[1]));
            assertTrue(user(ids[0]).following.containsKey(followed));
        }
        // unfollow 阿姨 after confirming: a follower again
        JobSupport.click(FriendSupport.row(list, 1).findViewById(R.id.btn_follow));
        // The unfollow goes through only after the dialog tagged tips_sure_and_cancel is
        // confirmed.
        FriendSupport.confirm(look, "tips_sure_and_cancel");
        JobSupport.idleUntil("阿姨 unfollowed", () -> text(FriendSupport.row(list, 1), R.id.btn_follow).equals("回关"));
        synchronized (StandInServer.STORE) {
            assertFalse(user(ids[0]).following.containsKey(ids[1]));
        }
        // unfollow Bob after confirming: no relation ("0"), and he can be followed again
        JobSupport.click(FriendSupport.row(list, 3).findViewById(R.id.btn_follow));
        FriendSupport.confirm(look, "tips_sure_and_cancel");
        // With no relation left, Bob's row offers a plain follow, and following again restores
        // 已关注.
        JobSupport.idleUntil("Bob unfollowed", () -> text(FriendSupport.row(list, 3), R.id.btn_follow).equals("关注"));
        JobSupport.click(FriendSupport.row(list, 3).findViewById(R.id.btn_follow));
        JobSupport.idleUntil("Bob followed again", () -> text(FriendSupport.row(list, 3), R.id.btn_follow).equals("已关注"));
        // Row 5 (赵六, unregistered) opens the share panel instead of following.
        JobSupport.click(FriendSupport.row(list, 5).findViewById(R.id.btn_follow));
        assertEquals(SHARE_MEDIA.WEIXIN, inviteByWeChat().platform);

        // the contacts screen, opened again, lists the uploaded book; unfollow Bob there
        openFromPlus(main, R.id.tv_phone_contacts);
        ContactsActivity again = JobSupport.follow(main, ContactsActivity.class);
        RecyclerView rows = again.findViewById(R.id.rv_contacts);
        JobSupport.idleUntil("the contacts list", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 8);
        assertEquals("已关注", text(FriendSupport.row(rows, 3), R.id.btn_follow));
        JobSupport.click(FriendSupport.row(rows, 3).findViewById(R.id.btn_follow));
        FriendSupport.confirm(again, "tips_sure_and_cancel");
        // STORE is checked first and the row label afterwards, so both the server and the list are
        // seen to reflect the unfollow.
        JobSupport.idleUntil("Bob unfollowed", () -> {
            synchronized (StandInServer.STORE) {
                return !user(ids[0]).following.containsKey(followed);
            }
        });
        JobSupport.idleUntil("Bob's row", () -> text(FriendSupport.row(rows, 3), R.id.btn_follow).equals("关注"));
        // The order of rows is unchanged by the relation changes.
        assertEquals("A 阿姨 B Bob Z 赵六 # #1", shownRows(rows));
        JobSupport.click(FriendSupport.row(rows, 3).findViewById(R.id.btn_follow));
        JobSupport.idleUntil("Bob followed again", () -> text(FriendSupport.row(rows, 3), R.id.btn_follow).equals("已关注"));
    }

    /**
     * The phone book upload asks for READ_CONTACTS; refused, it explains and offers the
     * settings; granted, the upload goes on.
     */
    @Test
    public void uploadContactsAsksForPermission() {
        MainActivity main = JobSupport.startApp();
        // A fresh account is used, and READ_CONTACTS is not granted yet, so the upload must ask
        // for it.
        String me = JobSupport.loginBySms("13880000055");
        phoneBook("阿姨", "13880000052");

        openFromPlus(main, R.id.tv_phone_contacts);
        ContactsActivity contacts = JobSupport.follow(main, ContactsActivity.class);
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.rl_upload_tips_root).getVisibility());
        JobSupport.click(contacts.findViewById(R.id.rl_upload_tips_root));
        BindContactsActivity bind = JobSupport.follow(contacts, BindContactsActivity.class);
        Button upload = bind.findViewById(R.id.btn_contacts);

        JobSupport.click(upload);
        // answerPermission delivers the refusal the way the system would. The short idle gives the
        // activity time to show its settings dialog.
        answerPermission(bind, PackageManager.PERMISSION_DENIED);
        JobSupport.idle(100);
        Fragment refused = bind.getSupportFragmentManager().findFragmentByTag("tips_setting");
        assertNotNull("the settings dialog", refused);
        assertEquals("必须允许读取通讯录权限，否则不能读取通讯录",
                ((TextView) refused.getView().findViewById(R.id.tv_show_tips)).getText().toString());
        // The unchanged label shows that nothing was uploaded after the refusal.
        assertEquals("上传通讯录找好友", upload.getText().toString());

        JobSupport.click(upload);
        // Granting in the shadow application before delivering GRANTED keeps later permission
        // checks consistent with the answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        answerPermission(bind, PackageManager.PERMISSION_GRANTED);
        JobSupport.idleUntil("the upload", () -> {
            synchronized (StandInServer.STORE) {
                return user(me).uploadedMobiles.contains("13880000052");
            }
        });
        JobSupport.idleUntil("the look label", () -> upload.getText().toString().equals("查看通讯录好友"));
    }

    /**
     * A taps 扫一扫 and holds the camera over B's QR code as B's 我的二维码 draws it; a frame
     * without a code keeps the scan screen open, the code's frame opens B's profile.
     */
    @Test
    public void scanQrCodeOpensProfile() {
        MainActivity main = JobSupport.startApp();
        String b = JobSupport.loginBySms("13880000642");
        // The QR screen is built while B is the current user, so its bitmap is B's code. A logs in
        // only after the bitmap has been taken.
        MyQrCodeActivity mine = Robolectric.buildActivity(MyQrCodeActivity.class).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        JobSupport.loginBySms("13880000641");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        openFromPlus(main, R.id.tv_scan);
        // The start intent is read before follow takes it, so that the scan's result can later be
        // delivered against this same request.
        Intent request = shadowOf(main).peekNextStartedActivity();
        ScanQrCodeActivity scan = JobSupport.follow(main, ScanQrCodeActivity.class);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) scan.findViewById(R.id.sv_preview)).getFakeSurfaceHolder();
        // The surface callbacks are invoked by hand. After that the activity's camera is expected
        // to be previewing, as the next assertion checks.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The activity's private field camera is read by reflection to drive its preview callback.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // The preview size sets the layout of each frame fed to the camera.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A frame with no code leaves the scan running.
        shadowOf(camera).invokePreviewCallback(frame(size, null));
        assertFalse(scan.isFinishing());
        // A frame carrying B's code ends the scan. The camera is released, and the result is
        // RESULT_OK with result_code_type QR_CODE.
        shadowOf(camera).invokePreviewCallback(frame(size, code));
        assertTrue(scan.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("QR_CODE", shadowOf(scan).getResultIntent().getStringExtra("result_code_type"));

        // Hands the scan's result to MainActivity the way the system would. MainActivity then
        // opens B's profile, with B's id as userId.
        shadowOf(main).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        UserInfoActivity profile = JobSupport.follow(main, UserInfoActivity.class);
        assertEquals(b, profile.getIntent().getStringExtra("userId"));
        JobSupport.idleUntil("B's profile", () -> text(profile.getWindow().getDecorView(), R.id.tv_user_name).equals("用户0642"));
    }

    /** A white NV21 preview frame of the camera's size, with {@code code} (if any) in its middle. */
    private static byte[] frame(Camera.Size size, Bitmap code) {
        // The code fills 5/6 of the frame's height. A 640x480 preview gives side 400, placed at
        // offsets (640-400)/2 = 120 and (480-400)/2 = 40.
        int side = size.height * 5 / 6;
        // NV21 is a full Y plane followed by interleaved chroma at a quarter resolution per
        // channel: w*h*3/2 bytes, so 460800 for 640x480.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Luma 255 makes every pixel white.
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
        // Chroma 128 is the neutral value, so the frame carries no colour.
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        // code != null in the loop condition means a null code leaves a plain white frame.
        for (int y = 0; code != null && y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Nearest-neighbour scaling maps the side x side square onto the bitmap's pixels.
                int p = code.getPixel(x * code.getWidth() / side, y * code.getHeight() / side);
                int row = y + (size.height - side) / 2;
                // Luma uses the BT.601 weights in thousandths: black gives 0 and white gives 255.
                // Only the Y plane is written.
                nv21[row * size.width + x + (size.width - side) / 2] =
                        (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
            }
        }
        return nv21;
    }

    /** What the system does when the user answers the permission request the activity made. */
    private static void answerPermission(BindContactsActivity activity, int result) {
        // The idle lets the activity make its request before the shadow is asked for it.
        JobSupport.idle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission asked", request);
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        // These are the extra keys Activity reads in dispatchRequestPermissionsResult. One result
        // is given, matching the single permission asserted above.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // The request goes through the platform's own dispatch path, with the activity's request
        // code, so the activity handles the answer as it would from the system.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
    }

    private static String shownRows(RecyclerView list) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = FriendSupport.row(list, i);
            // Header rows carry R.id.character and contact rows do not, so contact rows fall back
            // to the user name. This yields strings such as "A 阿姨 B Bob".
            TextView header = row.findViewById(R.id.character);
            shown.append(i == 0 ? "" : " ").append((header != null ? header : (TextView) row.findViewById(R.id.tv_user_name)).getText());
        }
        return shown.toString();
    }
}
