/*
 * Robolectric end-to-end tests that publish the four kinds of post (supply, demand, goods and
 * truck) and check what reaches the server store and OSS. Each test logs in by SMS from
 * MainActivity, opens the publish panel and taps an entry, then fills the form that the screen
 * hosts in fl_container. Media is picked through ChooseMulMediaActivity, and some tests also go
 * through preview, editing, trimming or drag reordering before publishing. The @Before fixture
 * seeds one video and two photos at staggered times, so grid positions in every test follow from
 * it. Pick order is shared across screens through AppVariablesData, which several tests read
 * directly.
 */
package com.mimerex.jieyou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.config.AppVariablesData;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.ui.main.media.activity.ChooseMulMediaActivity;
import com.mimerex.jieyou.ui.main.media.activity.CropVideoActivity;
import com.mimerex.jieyou.model.databean.ElementBean;
import com.mimerex.jieyou.weiget.slider.RangeDoubleSliderView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.mimerex.jieyou.ui.main.media.activity.EditPhotoActivity;
import com.mimerex.jieyou.ui.main.media.activity.PreviewActivity;
import androidx.viewpager.widget.ViewPager;
import com.mimerex.jieyou.ui.main.mine.activity.MyPublishActivity;
import com.mimerex.jieyou.ui.main.publish.activity.PublishAcceptForCarriageActivity;
import com.mimerex.jieyou.ui.main.publish.activity.PublishSupplyAndDemandActivity;
import com.mimerex.jieyou.utils.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.server.Store;

import static com.mimerex.jieyou.JobSupport.click;
import static com.mimerex.jieyou.JobSupport.follow;
import static com.mimerex.jieyou.JobSupport.idleUntil;
import static com.mimerex.jieyou.JobSupport.type;
import static com.mimerex.jieyou.PublishSupport.s;
import static com.mimerex.jieyou.PublishSupport.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing the four kinds of post with photos and a video picked from the device. */
@RunWith(AppTestRunner.class)
@Config(shadows = PublishSupport.VideoExtractor.class)
public class PublishJobsTest {

    /**
     * Path returned by addPhoto for the 64x48 JPEG; tests compare it with picked paths and hash it
     * to check the uploaded md5 field.
     */
    private String photoA;
    private String photoB;
    /**
     * Path of the 8000 ms, 64x36 MP4; its bytes are compared with the upload, whole or sliced,
     * after trimming.
     */
    private String video;

    /**
     * Runs before every test, so each test sees the same three items in the picker and the same
     * grid positions.
     */
    @Before
    public void media() throws Exception {
        PublishSupport.installMediaStore();
        // One base time for all three items: offsets of 30 s, 20 s and 10 s before it make the
        // newest-first grid read video at 0, photo B at 1 and photo A at 2. Every tapRow position
        // on the grid depends on this order.
        long now = System.currentTimeMillis();
        // Newest first in the picker: video, photo B, photo A.
        photoA = PublishSupport.addPhoto("DCIM/Camera", "IMG_0001.jpg", 64, 48, now - 30000);
        // Photo B is a 40x80 PNG in a Screenshots folder. Its folder gives the picker a separate
        // "Screenshots" entry, and its suffix tells it apart from photo A in the posted media
        // list.
        photoB = PublishSupport.addPhoto("Pictures/Screenshots", "Screenshot_1.png", 40, 80, now - 20000);
        // Duration is in milliseconds: 8000 is what the trim screen shows as "已选取8.0s" and what
        // the post reports as length "8.0".
        video = PublishSupport.addVideo("DCIM/Camera", "VID_0001.mp4", 8000, 64, 36, now - 10000);
    }

    /** Logs in, opens the publish panel and taps the given entry; returns the publish screen. */
    private static <A extends Activity> A openPublish(String mobile, int entryId, Class<A> screen) {
        // Starts the app at MainActivity; login then happens on top of it, so the same main
        // instance is used for the panel taps.
        MainActivity main = JobSupport.startApp();
        JobSupport.loginBySms(mobile);
        // Opens the publish panel; the idle gives it time to appear before its entry is tapped.
        click(main.findViewById(R.id.ll_publish_root));
        JobSupport.idle(1000);
        click(main.findViewById(entryId));
        // The entry tap does not start the publish screen at once, so the test polls until
        // MainActivity has queued an activity start.
        idleUntil("the post-status gate", () -> shadowOf(main).peekNextStartedActivity() != null);
        // Turns the queued start into a live activity of the requested class, which is returned
        // typed so callers can reach its views.
        return follow(main, screen);
    }

    /**
     * Every list in these screens is a RecyclerView found by id; this only casts.
     */
    private static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** Taps the add tile of the form and picks the grid items at {@code positions}. */
    private static void pickMedia(FragmentActivity form, int... positions) {
        // Uses the view of the fragment currently in fl_container as the root. The truck test
        // passes its own root instead, because two forms with the same ids share that container.
        pickMedia(form, form(form).getView(), positions);
    }

    /**
     * Works only with the three-item fixture: it waits for exactly three grid items. The test that
     * seeds a fourth photo uses openPicker instead.
     */
    private static void pickMedia(FragmentActivity form, View root, int... positions) {
        RecyclerView elements = root.findViewById(R.id.rv_product_element);
        // The add tile is always the last element, e.g. count 1 on an empty form gives position 0,
        // and count 4 after three picks gives position 3.
        tapRow(elements, elements.getAdapter().getItemCount() - 1);
        ChooseMulMediaActivity picker = follow(form, ChooseMulMediaActivity.class);
        RecyclerView grid = list(picker, R.id.rv_media);
        // The media scan runs asynchronously, so taps before it finishes could hit an empty grid.
        idleUntil("the media scan", () -> grid.getAdapter().getItemCount() == 3);
        // Tap order is pick order, and the post's media list keeps it: positions 0, 2, 1 publish
        // as video, photo A, photo B.
        for (int position : positions) {
            tapRow(grid, position);
        }
        // The complete button shows the number of picks, e.g. three positions give "完成(3)", which
        // confirms that every tap registered as a pick.
        assertEquals("完成(" + positions.length + ")",
                ((TextView) picker.findViewById(R.id.tv_complete_times)).getText().toString());
        click(picker.findViewById(R.id.fl_complete_root));
        // Finishing the picker is how the selection is handed back to the form.
        assertTrue(picker.isFinishing());
    }

    /** Picks a place in the ChooseLocationDialog the tapped row opened: province, then city, then county. */
    private static void chooseLocation(Fragment form, String... levels) {
        // Gives the dialog opened by the preceding tap time to be attached before pickArea looks
        // for it among the form's child fragments.
        JobSupport.idle(500);
        BrowseSupport.pickArea(form.getChildFragmentManager(), levels);
    }

    private static Fragment form(FragmentActivity activity) {
        // Returns the fragment that findFragmentById resolves for fl_container; after the truck
        // switch the tests use it as the truck form.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void publishSupplyPostWithPhotosAndVideo() throws Exception {
        PublishSupplyAndDemandActivity publish =
                openPublish("13840000001", R.id.cl_supply_and_demand_root, PublishSupplyAndDemandActivity.class);
        // Set by the login; posts are read back with blogsOf for this id, and OSS keys start with
        // it.
        String userId = com.mimerex.jieyou.config.AppConfig.currentUserId;

        // The product name is required: publishing without it is refused with the code's toast.
        click(publish.findViewById(R.id.btn_confirm_publish));
        // Validation happens before any upload: the toast is shown and the store stays empty for
        // this user.
        assertEquals("请输入品名", ShadowToast.getTextOfLatestToast());
        assertTrue(PublishSupport.blogsOf(userId).isEmpty());

        // Leading and trailing spaces are typed on purpose; the stored name is "0号柴油", so the form
        // trims it.
        type(publish, R.id.et_input_product_name, "  0号柴油  ");
        type(publish, R.id.et_please_input_external_links, "https://example.com/diesel");
        click(publish.findViewById(R.id.rl_location_root));
        // A three-level pick: province, city, then county, joined with " - " in the label.
        chooseLocation(form(publish), "广东省", "广州市", "荔湾区");
        assertEquals("广东省 - 广州市 - 荔湾区",
                ((TextView) publish.findViewById(R.id.tv_please_choose)).getText().toString());

        // Video, then photo A, then photo B.
        pickMedia(publish, 0, 2, 1);
        // The media are picked into the form's element strip, which also holds the add tile.
        RecyclerView elements = list(publish, R.id.rv_product_element);
        JobSupport.idle(500);
        // Three picked items plus the add tile give 4.
        assertEquals(4, elements.getAdapter().getItemCount());

        click(publish.findViewById(R.id.btn_confirm_publish));
        // First waits for the post to be stored, then for the hand-off to My Publish, since the
        // post is stored before that screen starts.
        idleUntil("the post", () -> !PublishSupport.blogsOf(userId).isEmpty());
        idleUntil("My Publish", () -> shadowOf(publish).peekNextStartedActivity() != null);
        assertEquals(MyPublishActivity.class.getName(),
                shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
        assertTrue(publish.isFinishing());

        // Only one post exists for this user, so index 0 is the one just published.
        Store.Blog blog = PublishSupport.blogsOf(userId).get(0);
        // Post kinds as checked across these tests: supply 1, demand 2, goods 3, truck 4.
        assertEquals(1, blog.blogType);
        assertEquals("0号柴油", blog.productName);
        assertEquals("https://example.com/diesel", blog.extLink);
        // A supply post keeps the chosen place as its send address: an area code plus the display
        // text, while the receive side stays empty.
        assertEquals("440103", blog.sendAddress);
        assertEquals("广东省 - 广州市 - 荔湾区", blog.sendAddressDisplay);
        assertEquals("", blog.receiveAddress);
        // The blog id is 32 characters long and is also the middle segment of every OSS key for
        // this post.
        assertEquals(32, blog.blogId.length());

        // The media JSON keeps pick order: video, photo A, photo B.
        JsonArray media = PublishSupport.media(blog);
        assertEquals(3, media.size());
        JsonObject v = media.get(0).getAsJsonObject();
        JsonObject a = media.get(1).getAsJsonObject();
        JsonObject b = media.get(2).getAsJsonObject();
        assertEquals(Arrays.asList("video", "image", "image"), Arrays.asList(s(v, "type"), s(a, "type"), s(b, "type")));
        // Length is in seconds with one decimal: 8000 ms becomes "8.0". Width and height are sent
        // as strings.
        assertEquals("8.0", s(v, "length"));
        assertEquals("mp4", s(v, "suffix"));
        assertEquals("64", s(v, "width"));
        assertEquals("36", s(v, "height"));
        // Photos carry no length field, so s returns null for it.
        assertNull(s(a, "length"));
        assertEquals("jpg", s(a, "suffix"));
        assertEquals("64", s(a, "width"));
        assertEquals("48", s(a, "height"));
        // The md5 field is what Md5Util computes on the local photo file.
        assertEquals(Md5Util.getFileMD5(new File(photoA)), s(a, "md5"));
        assertEquals("png", s(b, "suffix"));
        assertEquals("40", s(b, "width"));
        assertEquals("80", s(b, "height"));

        // Each element and its thumbnail are in OSS under {user}/{blog}/{element}; the short video as picked.
        String base = userId + "/" + blog.blogId + "/";
        // An untrimmed video is uploaded byte for byte as picked.
        assertArrayEquals(Files.readAllBytes(new File(video).toPath()), PublishSupport.ossObject(base + s(v, "id") + ".mp4"));
        assertNotNull(PublishSupport.ossObject(base + s(v, "id") + "_small.jpg"));
        assertNotNull(PublishSupport.ossObject(base + s(a, "id") + ".jpg"));
        assertNotNull(PublishSupport.ossObject(base + s(a, "id") + "_small.jpg"));
        assertNotNull(PublishSupport.ossObject(base + s(b, "id") + ".png"));
        assertNotNull(PublishSupport.ossObject(base + s(b, "id") + "_small.png"));
        // The size field is the uploaded object's byte count written as a string.
        assertEquals(String.valueOf(PublishSupport.ossObject(base + s(b, "id") + ".png").length), s(b, "size"));
        // Each element gets its own id, so the two photos do not overwrite each other in OSS.
        assertFalse(s(a, "id").equals(s(b, "id")));
    }

    /**
     * Same publish sequence as in the first test: confirm, wait for the stored post, then check
     * that My Publish was started next.
     */
    private static void publishAndWait(FragmentActivity publish, String userId) {
        click(publish.findViewById(R.id.btn_confirm_publish));
        idleUntil("the post", () -> !PublishSupport.blogsOf(userId).isEmpty());
        idleUntil("My Publish", () -> shadowOf(publish).peekNextStartedActivity() != null);
        assertEquals(MyPublishActivity.class.getName(),
                shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads a TextView by id from the activity's whole view tree.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void publishDemandPostWithDeliveryArea() {
        PublishSupplyAndDemandActivity publish =
                openPublish("13840000002", R.id.cl_supply_and_demand_root, PublishSupplyAndDemandActivity.class);
        String userId = com.mimerex.jieyou.config.AppConfig.currentUserId;
        // Switches the form to a demand post; the selected state shows that the switch took.
        click(publish.findViewById(R.id.btn_i_want_buy));
        assertTrue(publish.findViewById(R.id.btn_i_want_buy).isSelected());

        click(publish.findViewById(R.id.btn_confirm_publish));
        // The product-name check applies to demand posts too.
        assertEquals("请输入品名", ShadowToast.getTextOfLatestToast());

        type(publish, R.id.et_input_product_name, "92号汽油");
        click(publish.findViewById(R.id.rl_location_root));
        // Province level: 广东省 / 全省.
        chooseLocation(form(publish), "广东省", "全省");
        assertEquals("广东省", text(publish, R.id.tv_please_choose));
        // No media: the post goes out with an empty media list.
        publishAndWait(publish, userId);

        Store.Blog blog = PublishSupport.blogsOf(userId).get(0);
        assertEquals(2, blog.blogType);
        assertEquals("92号汽油", blog.productName);
        // A demand post stores its place as the receive address, the reverse of a supply post; the
        // province-level pick gives a province code.
        assertEquals("440000", blog.receiveAddress);
        assertEquals("广东省", blog.receiveAddressDisplay);
        assertEquals("", blog.sendAddress);
        assertEquals("", blog.sendAddressDisplay);
        // With no media picked, the post still goes out, with an empty media array.
        assertEquals(0, PublishSupport.media(blog).size());
    }

    @Test
    public void publishGoodsPostWithDepartureAndDestination() {
        PublishAcceptForCarriageActivity publish = openPublish("13840000003", R.id.cl_accept_for_carriage_root,
                PublishAcceptForCarriageActivity.class);
        String userId = com.mimerex.jieyou.config.AppConfig.currentUserId;
        // The carriage screen opens with the goods form already selected.
        assertTrue(publish.findViewById(R.id.btn_i_have_goods).isSelected());

        // Product, departure and destination are required, checked in that order.
        click(publish.findViewById(R.id.btn_confirm_publish));
        // Each press reports only the first missing field, so the toasts come in order: product,
        // departure, destination.
        assertEquals("请输入品名", ShadowToast.getTextOfLatestToast());
        type(publish, R.id.et_input_product_name, "沥青");
        click(publish.findViewById(R.id.btn_confirm_publish));
        assertEquals("请选择出发地", ShadowToast.getTextOfLatestToast());
        click(publish.findViewById(R.id.rl_place_of_departure_root));
        chooseLocation(form(publish), "广东省", "广州市", "荔湾区");
        click(publish.findViewById(R.id.btn_confirm_publish));
        assertEquals("请选择目的地", ShadowToast.getTextOfLatestToast());
        click(publish.findViewById(R.id.rl_destination_root));
        chooseLocation(form(publish), "广东省", "全省");
        // Both place labels are checked only after both picks, since the later dialog must not
        // change the departure label.
        assertEquals("广东省 - 广州市 - 荔湾区", text(publish, R.id.tv_please_choose_place_of_departure));
        assertEquals("广东省", text(publish, R.id.tv_please_choose_destination));
        // None of the refused presses stored a post.
        assertTrue(PublishSupport.blogsOf(userId).isEmpty());

        // Photo B, then photo A.
        pickMedia(publish, 1, 2);
        // Photo B was tapped first, so the post lists the PNG before the JPEG.
        publishAndWait(publish, userId);

        Store.Blog blog = PublishSupport.blogsOf(userId).get(0);
        assertEquals(3, blog.blogType);
        assertEquals("沥青", blog.productName);
        assertEquals("440103", blog.sendAddress);
        assertEquals("广东省 - 广州市 - 荔湾区", blog.sendAddressDisplay);
        assertEquals("440000", blog.receiveAddress);
        assertEquals("广东省", blog.receiveAddressDisplay);
        JsonArray media = PublishSupport.media(blog);
        assertEquals(2, media.size());
        // Order check by suffix: photo B (png) comes first, then photo A (jpg).
        assertEquals("png", s(media.get(0).getAsJsonObject(), "suffix"));
        assertEquals("jpg", s(media.get(1).getAsJsonObject(), "suffix"));
        String base = userId + "/" + blog.blogId + "/";
        // Checks one original and one thumbnail key, built the same way as in the supply test.
        assertNotNull(PublishSupport.ossObject(base + s(media.get(0).getAsJsonObject(), "id") + ".png"));
        assertNotNull(PublishSupport.ossObject(base + s(media.get(1).getAsJsonObject(), "id") + "_small.jpg"));
    }

    @Test
    public void publishTruckPostWithVehicleType() {
        PublishAcceptForCarriageActivity publish = openPublish("13840000004", R.id.cl_accept_for_carriage_root,
                PublishAcceptForCarriageActivity.class);
        String userId = com.mimerex.jieyou.config.AppConfig.currentUserId;
        // Switches to the truck form; the goods form stays in the container but hidden.
        click(publish.findViewById(R.id.btn_i_have_car));
        // Both forms stay in the container (the goods form hidden), with the same view ids.
        Fragment car = form(publish);
        // Lookups inside the truck form go through its own root, because the hidden goods form has
        // views with the same ids.
        View root = car.getView();

        // The truck form asks for a vehicle type first, before departure and destination.
        click(publish.findViewById(R.id.btn_confirm_publish));
        assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());

        // The vehicle types come from the server; one pick across trucks and boats, the last tap wins.
        click(root.findViewById(R.id.rl_product_name_root));
        JobSupport.idle(500);
        // The vehicle dialog is a child of the truck form and is taken as the most recently added
        // child fragment.
        List<Fragment> dialogs = car.getChildFragmentManager().getFragments();
        DialogFragment dialog = (DialogFragment) dialogs.get(dialogs.size() - 1);
        RecyclerView trucks = dialog.getView().findViewById(R.id.rv_car_style);
        RecyclerView boats = dialog.getView().findViewById(R.id.rv_goods_type);
        // The type lists load from the server; the test waits for 3 truck rows and 2 boat rows.
        idleUntil("the vehicle types", () -> trucks.getAdapter().getItemCount() == 3 && boats.getAdapter().getItemCount() == 2);
        // A boat row is tapped, then truck row 1. The single choice spans both lists, so the truck
        // tap replaces the boat and the label shows "危化品罐车".
        tapRow(boats, 0);
        tapRow(trucks, 1);
        click(dialog.getView().findViewById(R.id.btn_sure));
        assertEquals("危化品罐车", text(publish, R.id.tv_please_choose_car));

        click(publish.findViewById(R.id.btn_confirm_publish));
        // With a vehicle chosen, the next missing field reported is the departure.
        assertEquals("请选择出发地", ShadowToast.getTextOfLatestToast());
        click(root.findViewById(R.id.rl_place_of_departure_root));
        chooseLocation(car, "广东省", "全省");
        click(root.findViewById(R.id.rl_destination_root));
        chooseLocation(car, "广东省", "广州市", "荔湾区");
        ((EditText) root.findViewById(R.id.et_please_input_external_links)).setText("https://example.com/truck");

        // Video and photo A.
        pickMedia(publish, root, 0, 2);
        // The truck form's own add tile and its own strip were used above, since pickMedia was
        // given the truck root.
        publishAndWait(publish, userId);

        Store.Blog blog = PublishSupport.blogsOf(userId).get(0);
        assertEquals(4, blog.blogType);
        assertEquals("危化品罐车", blog.productName);
        // The chosen vehicle is sent as a type code and a name, and its name also fills the
        // product name.
        assertEquals("T02", blog.transportType);
        assertEquals("危化品罐车", blog.transportName);
        // Departure was a province-level pick and destination a county, so the send side holds the
        // province code and the receive side the county code.
        assertEquals("440000", blog.sendAddress);
        assertEquals("广东省", blog.sendAddressDisplay);
        assertEquals("440103", blog.receiveAddress);
        assertEquals("https://example.com/truck", blog.extLink);
        JsonArray media = PublishSupport.media(blog);
        assertEquals(2, media.size());
        // The video was tapped first, so it leads the media list, and it is uploaded with the .mp4
        // suffix.
        assertEquals("video", s(media.get(0).getAsJsonObject(), "type"));
        assertNotNull(PublishSupport.ossObject(userId + "/" + blog.blogId + "/" + s(media.get(0).getAsJsonObject(), "id") + ".mp4"));
    }

    private static View row(RecyclerView list, int position) {
        // A short idle lets the list lay out and bind holders. A row that is not on screen has no
        // holder, and the assertion names it.
        JobSupport.idle(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not shown", holder);
        return holder.itemView;
    }

    private static String badge(RecyclerView grid, int position) {
        // Returns the pick number shown on a grid cell, or null when its badge frame is hidden,
        // i.e. the item is not picked.
        View cell = row(grid, position);
        return cell.findViewById(R.id.fl_index_root).getVisibility() == View.VISIBLE
                ? ((TextView) cell.findViewById(R.id.tv_select_index)).getText().toString() : null;
    }

    @Test
    public void pickFromFoldersPreviewAndEditMedia() {
        PublishSupplyAndDemandActivity publish =
                openPublish("13840000005", R.id.cl_supply_and_demand_root, PublishSupplyAndDemandActivity.class);
        String userId = com.mimerex.jieyou.config.AppConfig.currentUserId;
        type(publish, R.id.et_input_product_name, "燃料油");
        View form = form(publish).getView();
        RecyclerView elements = form.findViewById(R.id.rv_product_element);
        // With an empty form the add tile is the only element, at position 0.
        tapRow(elements, 0);
        ChooseMulMediaActivity picker = follow(publish, ChooseMulMediaActivity.class);
        RecyclerView grid = list(picker, R.id.rv_media);
        idleUntil("the media scan", () -> grid.getAdapter().getItemCount() == 3);
        assertEquals("图片和视频", text(picker, R.id.tv_tool_title));
        // With no picks the complete counter is disabled.
        assertFalse(picker.findViewById(R.id.fl_complete_root).findViewById(R.id.tv_complete_times).isEnabled());

        // Folders: all media, all videos, then the photo folders, newest first; a folder shows only its own.
        click(picker.findViewById(R.id.ll_title_root));
        // Tapping the title opens the folder list over the grid.
        RecyclerView folders = list(picker, R.id.rv_media_folder);
        assertTrue(folders.isShown());
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < folders.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(folders, i).findViewById(R.id.tv_folder_name)).getText().toString());
        }
        // Two fixed entries come first, then one entry per photo folder, newest first. Screenshots
        // (photo B, 20 s old) comes before Camera, whose newest item is the 10 s old video.
        assertEquals(Arrays.asList("图片和视频", "所有视频", "Screenshots", "Camera"), names);
        // Entry 2 is Screenshots, which holds only photo B, so the grid shrinks to one item.
        tapRow(folders, 2);
        assertEquals("Screenshots", text(picker, R.id.tv_tool_title));
        assertEquals(1, grid.getAdapter().getItemCount());
        tapRow(grid, 0);
        assertEquals("完成(1)", text(picker, R.id.tv_complete_times));
        click(picker.findViewById(R.id.ll_title_root));
        // Entry 0 brings back all three items in the fixture order.
        tapRow(folders, 0);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The photo picked in its folder carries badge 1 in the combined list too.
        assertEquals("1", badge(grid, 1));
        // Picking the video next gives it number 2.
        tapRow(grid, 0);
        assertEquals("2", badge(grid, 0));
        assertEquals("完成(2)", text(picker, R.id.tv_complete_times));
        // A second tap takes a pick back; badges renumber.
        tapRow(grid, 1);
        assertEquals("1", badge(grid, 0));
        assertEquals("完成(1)", text(picker, R.id.tv_complete_times));
        // Photo A becomes 2, then photo B is picked again as 3. The badges read video 1, photo B
        // 3, photo A 2.
        tapRow(grid, 2);
        tapRow(grid, 1);
        assertEquals(Arrays.asList("1", "3", "2"), Arrays.asList(badge(grid, 0), badge(grid, 1), badge(grid, 2)));

        // Preview: the magnifier of photo A opens it full screen; back keeps the picks.
        click(row(grid, 2).findViewById(R.id.fl_scale_root));
        PreviewActivity preview = follow(picker, PreviewActivity.class);
        // The pager opens at index 2, the same position photo A holds in the grid.
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.view_pager)).getCurrentItem());
        click(preview.findViewById(R.id.fl_left_back));
        assertTrue(preview.isFinishing());
        // Backing out of the preview keeps the picks, and the selection lists paths in pick order:
        // video, A, B.
        assertEquals(Arrays.asList(video, photoA, photoB), AppVariablesData.getSelectBean());

        click(picker.findViewById(R.id.fl_complete_root));
        assertTrue(picker.isFinishing());
        // Three picks plus the add tile.
        assertEquals(4, elements.getAdapter().getItemCount());

        // Editing: tap the second thumbnail (photo A), delete it; the form follows.
        tapRow(elements, 1);
        // Element 1 of the strip is photo A, the second pick.
        EditPhotoActivity edit = follow(publish, EditPhotoActivity.class);
        // The title is position over count, so the second of three items reads "2/3".
        assertEquals("2/3", text(edit, R.id.tv_title));
        click(edit.findViewById(R.id.iv_delete));
        // The delete tap only opens a confirmation dialog, found by its tag, and nothing is
        // removed until "yes" is tapped.
        CustomDialog confirm = (CustomDialog) edit.getSupportFragmentManager().findFragmentByTag("delete_and_cancel");
        click(confirm.getView().findViewById(R.id.tv_yes));
        // After the delete the editor shows the next item, photo B, now 2 of 2.
        assertEquals("2/2", text(edit, R.id.tv_title));
        JobSupport.idle(500);
        // The form strip follows the delete while the editor is still open: two items plus the
        // tile.
        assertEquals(3, elements.getAdapter().getItemCount());
        click(edit.findViewById(R.id.ll_left_back));

        publishAndWait(publish, userId);
        JsonArray media = PublishSupport.media(PublishSupport.blogsOf(userId).get(0));
        assertEquals(2, media.size());
        assertEquals("video", s(media.get(0).getAsJsonObject(), "type"));
        // The post reflects the edit: the video, then photo B as png.
        assertEquals("png", s(media.get(1).getAsJsonObject(), "suffix"));
    }

    /** A long press on the thumbnail at {@code from}, a drag along the strip to the one at {@code to}, and release. */
    private static void dragThumbnail(RecyclerView strip, int from, int to) {
        // Both rows must be on screen, since their bounds give the start and end points.
        View start = row(strip, from);
        View end = row(strip, to);
        // The gesture starts at the centre of the dragged thumbnail, in the strip's coordinates.
        float y = start.getTop() + start.getHeight() / 2f;
        float x = start.getLeft() + start.getWidth() / 2f;
        // A little past the target's middle, so the dragged thumbnail's edge passes the target's edge.
        float toX = end.getLeft() + end.getWidth() * (to > from ? 0.8f : 0.2f);
        // All events share one down time, as one gesture's events must.
        long down = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still before moving makes the touch count as a long press, which starts the
        // drag.
        JobSupport.idle(700);
        // The path is cut into 12 equal moves with idles between, so the drag handler sees a
        // gradual motion rather than a jump.
        int steps = 12;
        for (int i = 1; i <= steps; i++) {
            float at = x + (toX - x) * i / steps;
            strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, at, y, 0));
            JobSupport.idle(50);
        }
        // Releasing at the last move position ends the drag on the target; the long idle lets the
        // list settle before rows are read.
        strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
        JobSupport.idle(1000);
    }

    private static boolean videoIcon(RecyclerView elements, int position) {
        // A visible video badge on a strip row marks that element as the video.
        return row(elements, position).findViewById(R.id.iv_video_type).getVisibility() == View.VISIBLE;
    }

    @Test
    public void dragAThumbnailInThePreviewReordersThePost() throws Exception {
        // Photo C is 40 s old, the oldest item, so it sits at grid position 3, after the video and
        // both fixture photos.
        PublishSupport.addPhoto("DCIM/Camera", "IMG_0002.jpg", 30, 30, System.currentTimeMillis() - 40000);
        PublishSupplyAndDemandActivity publish =
                openPublish("13890000001", R.id.cl_supply_and_demand_root, PublishSupplyAndDemandActivity.class);
        String userId = com.mimerex.jieyou.config.AppConfig.currentUserId;
        type(publish, R.id.et_input_product_name, "润滑油");
        RecyclerView elements = form(publish).getView().findViewById(R.id.rv_product_element);
        // Photo C is in the form first; the strip then holds only the new picks, behind it in the post.
        ChooseMulMediaActivity picker = openPicker(publish, elements);
        // Position 3 is photo C.
        tapRow(list(picker, R.id.rv_media), 3);
        click(picker.findViewById(R.id.fl_complete_root));
        JobSupport.idle(500);
        // Photo C plus the add tile.
        assertEquals(2, elements.getAdapter().getItemCount());

        // Video, photo A, photo B; 预览 shows the picks with their strip.
        picker = openPicker(publish, elements);
        RecyclerView grid = list(picker, R.id.rv_media);
        // Video, photo A, photo B, in that order.
        tapRow(grid, 0);
        tapRow(grid, 2);
        tapRow(grid, 1);
        // The preview button opens the picks along with a thumbnail strip.
        click(picker.findViewById(R.id.tv_preview));
        PreviewActivity preview = follow(picker, PreviewActivity.class);
        RecyclerView strip = list(preview, R.id.rv_selected);
        assertTrue(strip.isShown());
        // The strip holds only this session's three picks, not photo C, which was already in the
        // form.
        assertEquals(3, strip.getAdapter().getItemCount());

        // The video's thumbnail is dragged from the front of the strip to its end, then 完成.
        dragThumbnail(strip, 0, 2);
        // 完成 in the preview closes both the preview and the picker.
        click(preview.findViewById(R.id.fl_complete));
        assertTrue(preview.isFinishing());
        assertTrue(picker.isFinishing());
        JobSupport.idle(500);
        // Photo C plus the three new picks plus the tile give 5.
        assertEquals(5, elements.getAdapter().getItemCount());
        // After photo C, the dragged video is now the last of the new picks, at element 3.
        assertEquals(Arrays.asList(false, false, false, true), Arrays.asList(videoIcon(elements, 0),
                videoIcon(elements, 1), videoIcon(elements, 2), videoIcon(elements, 3)));

        publishAndWait(publish, userId);
        JsonArray media = PublishSupport.media(PublishSupport.blogsOf(userId).get(0));
        // The published order follows the strip: photo C, A, B, then the video, checked through
        // each item's type and size.
        assertEquals(4, media.size());
        List<String> order = new java.util.ArrayList<>();
        for (int i = 0; i < media.size(); i++) {
            JsonObject o = media.get(i).getAsJsonObject();
            order.add(s(o, "type") + " " + s(o, "width") + "x" + s(o, "height"));
        }
        // C, A, B, video.
        assertEquals(Arrays.asList("image 30x30", "image 64x48", "image 40x80", "video 64x36"), order);
    }

    @Test
    public void aPickTakenBackInThePreviewAfterADragLeavesTheOthers() {
        PublishSupplyAndDemandActivity publish =
                openPublish("13890000005", R.id.cl_supply_and_demand_root, PublishSupplyAndDemandActivity.class);
        RecyclerView elements = form(publish).getView().findViewById(R.id.rv_product_element);
        // The empty form's add tile is at position 0.
        tapRow(elements, 0);
        ChooseMulMediaActivity picker = follow(publish, ChooseMulMediaActivity.class);
        RecyclerView grid = list(picker, R.id.rv_media);
        idleUntil("the media scan", () -> grid.getAdapter().getItemCount() == 3);
        // Video, photo A, photo B.
        tapRow(grid, 0);
        tapRow(grid, 2);
        tapRow(grid, 1);
        // 预览 opens on the video; its thumbnail goes to the end of the strip, then the video is taken back.
        click(picker.findViewById(R.id.tv_preview));
        PreviewActivity preview = follow(picker, PreviewActivity.class);
        // The video's thumbnail is moved from the front of the strip to its end.
        dragThumbnail(list(preview, R.id.rv_selected), 0, 2);
        // The counter on the preview page is tapped to take back the current item, the video,
        // after the drag.
        click(preview.findViewById(R.id.tv_select_time));
        // Leaves the preview to return to the picker with the remaining picks.
        click(preview.findViewById(R.id.fl_left_back));

        // The next 预览 shows photos A and B, and 完成 gives the form the two photos.
        click(picker.findViewById(R.id.tv_preview));
        List<String> shown = new java.util.ArrayList<>();
        // The next preview's intent carries the picks as MediaBeans; their paths show A then B,
        // with the video gone and their order kept.
        for (Object m : (List<?>) shadowOf(picker).getNextStartedActivity().getSerializableExtra("photoChildPathList")) {
            shown.add(((com.mimerex.jieyou.ui.main.media.model.MediaBean) m).getOriginalFilePath());
        }
        assertEquals(Arrays.asList(photoA, photoB), shown);
        click(picker.findViewById(R.id.fl_complete_root));
        JobSupport.idle(500);
        // Two photos plus the tile, and neither row shows the video badge.
        assertEquals(3, elements.getAdapter().getItemCount());
        assertEquals(Arrays.asList(false, false), Arrays.asList(videoIcon(elements, 0), videoIcon(elements, 1)));
    }

    @Test
    public void dragAThumbnailInTheFormReordersThePost() throws Exception {
        PublishSupplyAndDemandActivity publish =
                openPublish("13890000004", R.id.cl_supply_and_demand_root, PublishSupplyAndDemandActivity.class);
        String userId = com.mimerex.jieyou.config.AppConfig.currentUserId;
        type(publish, R.id.et_input_product_name, "润滑油");
        // Video, photo A, photo B; the video's thumbnail is dragged from the front to the end of the row.
        pickMedia(publish, 0, 2, 1);
        RecyclerView elements = form(publish).getView().findViewById(R.id.rv_product_element);
        // The drag happens directly in the form's element strip, without the preview.
        dragThumbnail(elements, 0, 2);
        // Photo A and photo B move up, and the video ends at position 2.
        assertEquals(Arrays.asList(false, false, true),
                Arrays.asList(videoIcon(elements, 0), videoIcon(elements, 1), videoIcon(elements, 2)));

        // The editor opens on the tapped photo A and, left, gives the form back in the same order.
        ActivityController<EditPhotoActivity> edit = openEditor(publish, elements, 0);
        // The editor was opened on element 0, now photo A, so its title reads 1 of 3.
        assertEquals("1/3", text(edit.get(), R.id.tv_title));
        // The shared selection already follows the dragged order, with photo A first.
        assertEquals(photoA, AppVariablesData.getSelectedElement().get(0).getOriginalFilePath());
        // Leaving the editor must not undo the drag, as the next check shows.
        leaveEditor(edit);
        assertEquals(Arrays.asList(false, false, true),
                Arrays.asList(videoIcon(elements, 0), videoIcon(elements, 1), videoIcon(elements, 2)));

        publishAndWait(publish, userId);
        JsonArray media = PublishSupport.media(PublishSupport.blogsOf(userId).get(0));
        List<String> order = new java.util.ArrayList<>();
        for (int i = 0; i < media.size(); i++) {
            order.add(s(media.get(i).getAsJsonObject(), "type") + " " + s(media.get(i).getAsJsonObject(), "width"));
        }
        // Widths tell the items apart: photo A 64, photo B 40, then the video at 64.
        assertEquals(Arrays.asList("image 64", "image 40", "video 64"), order);
    }

    private static ChooseMulMediaActivity openPicker(FragmentActivity publish, RecyclerView elements) {
        // Adds to a form that already has elements, so the tile is at the end rather than at 0.
        tapRow(elements, elements.getAdapter().getItemCount() - 1);
        ChooseMulMediaActivity picker = follow(publish, ChooseMulMediaActivity.class);
        RecyclerView grid = list(picker, R.id.rv_media);
        // Expects four grid items, which holds only when a test has seeded a photo beyond the
        // fixture.
        idleUntil("the media scan", () -> grid.getAdapter().getItemCount() == 4);
        return picker;
    }

    /** Where the slider draws the thumb edge of {@code value} (ms). */
    private static float sliderX(RangeDoubleSliderView slider, int value) throws Exception {
        // valueToX is private in the slider, so reflection is used to read where it draws a value.
        // Its parameter is a float, so the int value is widened.
        java.lang.reflect.Method valueToX = RangeDoubleSliderView.class.getDeclaredMethod("valueToX", float.class);
        valueToX.setAccessible(true);
        return (float) valueToX.invoke(slider, (float) value);
    }

    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // All moves run along the vertical middle of the view.
        float y = view.getHeight() / 2f;
        // Down, a move to the midpoint, a move to the target and up, 50 ms apart on one timeline;
        // the idle lets the slider report and redraw.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, y, 0));
        JobSupport.idle(300);
    }

    @Test
    public void trimVideoComesBackToTheForm() throws Exception {
        PublishSupplyAndDemandActivity publish =
                openPublish("13840000006", R.id.cl_supply_and_demand_root, PublishSupplyAndDemandActivity.class);
        RecyclerView elements = form(publish).getView().findViewById(R.id.rv_product_element);
        // Reaches the trim screen from the picker's preview rather than from the form's editor.
        CropVideoActivity crop = openCrop(publish);
        RangeDoubleSliderView slider = crop.findViewById(R.id.ds_crop_video);
        // The slider spans the whole 8 s.
        assertEquals("已选取8.0s", text(crop, R.id.tv_select_time));

        // Trim to 2 s .. 6 s.
        drag(slider, sliderX(slider, 0) - 1, sliderX(slider, 2000) - 1);
        drag(slider, sliderX(slider, 8000) + 1, sliderX(slider, 6000) + 1);
        // 6.0 s minus 2.0 s shows as 4.0 s.
        assertEquals("已选取4.0s", text(crop, R.id.tv_select_time));
        click(crop.findViewById(R.id.iv_right));
        // The trimmed video lands in the form as its only element, next to the tile.
        idleUntil("the trimmed video in the form", () -> elements.getAdapter().getItemCount() == 2);

        // The element keeps the original path; the trim is stored as crop times rather than a new
        // file.
        ElementBean element = AppVariablesData.getSelectedElement().get(0);
        assertEquals("video", element.getType());
        assertEquals(video, element.getOriginalFilePath());
        // Crop times are stored as seconds in strings: 2.0 to 6.0 for a length of 4.0, within
        // 0.05.
        assertEquals(2.0f, Float.parseFloat(element.getCropStartTime()), 0.05f);
        assertEquals(6.0f, Float.parseFloat(element.getCropEndTime()), 0.05f);
        assertEquals(4.0f, Float.parseFloat(element.getTimeLength()), 0.05f);
        // Its cover, the frame at the in point, is ready for upload.
        String blogId = crop.getIntent().getStringExtra("filmId");
        assertTrue(new File(com.mimerex.jieyou.utils.PathMangerUtils.getLocalSaveFilePathSmall(element, blogId)).exists());
    }

    /** The editor opened by a tap on the form's thumbnail at {@code position}. */
    private static ActivityController<EditPhotoActivity> openEditor(FragmentActivity publish, RecyclerView elements, int position) {
        tapRow(elements, position);
        // Builds the editor from the started intent as a controller, so the test drives its
        // lifecycle itself.
        return Robolectric.buildActivity(EditPhotoActivity.class, shadowOf(publish).getNextStartedActivity()).setup();
    }

    /** Back out of the editor: the system pauses and ends it. */
    private static void leaveEditor(ActivityController<EditPhotoActivity> edit) {
        // The back tap only finishes the editor.
        click(edit.get().findViewById(R.id.ll_left_back));
        assertTrue(edit.get().isFinishing());
        // The controller does not advance the lifecycle on finish, so pause, stop and destroy are
        // run here, as the system would after a back press.
        edit.pause().stop().destroy();
    }

    @Test
    public void trimInTheEditorGivesThePublishedClip() throws Exception {
        PublishSupplyAndDemandActivity publish =
                openPublish("13890000003", R.id.cl_supply_and_demand_root, PublishSupplyAndDemandActivity.class);
        String userId = com.mimerex.jieyou.config.AppConfig.currentUserId;
        type(publish, R.id.et_input_product_name, "燃料油");
        // Position 0 is the video, so the form's only element is the video.
        pickMedia(publish, 0);
        RecyclerView elements = form(publish).getView().findViewById(R.id.rv_product_element);
        ActivityController<EditPhotoActivity> edit = openEditor(publish, elements, 0);
        RangeDoubleSliderView slider = edit.get().findViewById(R.id.ds_crop_video);
        // sliderX depends on the slider's width, so the drags wait until it is shown and laid out.
        idleUntil("the slider", () -> slider.isShown() && slider.getWidth() > 0);
        assertEquals("已选取8.0s", text(edit.get(), R.id.tv_select_time));

        // Trim the 8 s video to 2 s .. 6 s.
        drag(slider, sliderX(slider, 0) - 1, sliderX(slider, 2000) - 1);
        drag(slider, sliderX(slider, 8000) + 1, sliderX(slider, 6000) + 1);
        assertEquals("已选取4.0s", text(edit.get(), R.id.tv_select_time));
        // The trim from the editor is applied to the form's element when the editor is left.
        leaveEditor(edit);
        publishAndWait(publish, userId);

        Store.Blog blog = PublishSupport.blogsOf(userId).get(0);
        JsonObject v = PublishSupport.media(blog).get(0).getAsJsonObject();
        // The posted length is the trimmed 4.0 s, not 8.0.
        assertEquals("4.0", s(v, "length"));
        // The upload is the clip: the video's samples from the in point's key frame to the out point.
        byte[] clip = PublishSupport.ossObject(userId + "/" + blog.blogId + "/" + s(v, "id") + ".mp4");
        byte[] whole = Files.readAllBytes(new File(video).toPath());
        // The expected upload is the original bytes from 2*SAMPLE up to but not including
        // 7*SAMPLE, i.e. five SAMPLE-sized blocks for a 2 s to 6 s cut.
        assertArrayEquals(Arrays.copyOfRange(whole, 2 * PublishSupport.SAMPLE, 7 * PublishSupport.SAMPLE), clip);
        // The size field matches the trimmed upload, not the original file.
        assertEquals(String.valueOf(clip.length), s(v, "size"));
    }

    /** From the form's add tile: the video's magnifier, then 编辑 in the preview; the player reports the video prepared. */
    private CropVideoActivity openCrop(PublishSupplyAndDemandActivity publish) {
        RecyclerView elements = form(publish).getView().findViewById(R.id.rv_product_element);
        // An empty form, so the tile is at position 0.
        tapRow(elements, 0);
        ChooseMulMediaActivity picker = follow(publish, ChooseMulMediaActivity.class);
        RecyclerView grid = list(picker, R.id.rv_media);
        idleUntil("the media scan", () -> grid.getAdapter().getItemCount() == 3);
        // Grid position 0 is the video; its magnifier opens the preview.
        click(row(grid, 0).findViewById(R.id.fl_scale_root));
        PreviewActivity preview = follow(picker, PreviewActivity.class);
        click(preview.findViewById(R.id.tv_edit));
        CropVideoActivity crop = follow(preview, CropVideoActivity.class);
        // The VideoView is the first child of the video_view container.
        android.widget.VideoView player = (android.widget.VideoView) ((ViewGroup) crop.findViewById(R.id.video_view)).getChildAt(0);
        assertEquals(video, shadowOf(player).getVideoURIString());
        // The shadow player never prepares by itself, so the test fires its prepared listener; the
        // slider waits for that before it is shown.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        RangeDoubleSliderView slider = crop.findViewById(R.id.ds_crop_video);
        // Waits until the slider is visible and has a width, since sliderX needs both.
        idleUntil("the slider", () -> slider.getVisibility() == View.VISIBLE && slider.getWidth() > 0);
        return crop;
    }

    @Test
    public void trimSliderKeepsThreeSecondsAndStaysWithinTheVideo() throws Exception {
        CropVideoActivity crop = openCrop(
                openPublish("13890000002", R.id.cl_supply_and_demand_root, PublishSupplyAndDemandActivity.class));
        RangeDoubleSliderView slider = crop.findViewById(R.id.ds_crop_video);
        List<String> reported = new java.util.ArrayList<>();
        // Records every callback as side, start, end and length in milliseconds, so each drag's
        // clamped result can be read from the last entry.
        slider.addOnSliderChangerListener(new RangeDoubleSliderView.OnSliderChangerListener() {
            @Override
            public void onLeftSliderChange(int left, int right, int length) {
                reported.add("L " + left + " " + right + " " + length);
            }

            @Override
            public void onRightSliderChange(int left, int right, int length) {
                reported.add("R " + left + " " + right + " " + length);
            }

            @Override
            public void onStartTouch(int state) {
            }

            @Override
            public void onStopTouch(int state) {
            }
        });

        // The end thumb dragged to 1 s stops 3 s after the start; dragged past the view's end, it stops at 8 s.
        drag(slider, sliderX(slider, 8000) + 1, sliderX(slider, 1000) + 1);
        // Dragged to 1 s, the end thumb stops at 3000, the minimum 3 s span after a start of 0.
        assertEquals("R 0 3000 3000", reported.get(reported.size() - 1));
        assertEquals("已选取3.0s", text(crop, R.id.tv_select_time));
        // Dragged 40 px past the view's right edge, the end thumb stops at the 8000 ms video
        // length.
        drag(slider, sliderX(slider, 3000) + 1, slider.getWidth() + 40);
        assertEquals("R 0 8000 8000", reported.get(reported.size() - 1));
        // The start thumb dragged before the view's start stops at 0; dragged past the end thumb, 3 s before it.
        drag(slider, sliderX(slider, 0) - 1, sliderX(slider, 2000) - 1);
        // Dragged to -40 px, the start thumb stops at 0, giving back the whole 8000 ms.
        drag(slider, sliderX(slider, 2000) - 1, -40);
        assertEquals("L 0 8000 8000", reported.get(reported.size() - 1));
        drag(slider, sliderX(slider, 0) - 1, sliderX(slider, 7900) - 1);
        // Dragged to 7.9 s, the start thumb stops at 8000 - 3000 = 5000, keeping the minimum span.
        assertEquals("L 5000 8000 3000", reported.get(reported.size() - 1));
        assertEquals("已选取3.0s", text(crop, R.id.tv_select_time));

        // Confirming sends the clip to the shared selection, which the test waits on.
        click(crop.findViewById(R.id.iv_right));
        idleUntil("the clip in the selection", () -> !AppVariablesData.getSelectedElement().isEmpty());
        ElementBean element = AppVariablesData.getSelectedElement().get(0);
        // The clamped range carries over as 5.0 s to 8.0 s, a length of 3.0 s.
        assertEquals(5.0f, Float.parseFloat(element.getCropStartTime()), 0.05f);
        assertEquals(8.0f, Float.parseFloat(element.getCropEndTime()), 0.05f);
        assertEquals(3.0f, Float.parseFloat(element.getTimeLength()), 0.05f);
    }

    @Test
    public void pickerStopsAtNineAndTheAddTileGoes() throws Exception {
        long now = System.currentTimeMillis();
        // Ten extra photos at 100 s to 109 s old, all older than the fixture, so they list at grid
        // positions 3 to 12 (13 items in all), with widths 20 to 29.
        for (int i = 0; i < 10; i++) {
            PublishSupport.addPhoto("DCIM/Batch", "B" + i + ".jpg", 20 + i, 20, now - 100000 - i * 1000);
        }
        PublishSupplyAndDemandActivity publish =
                openPublish("13840000007", R.id.cl_supply_and_demand_root, PublishSupplyAndDemandActivity.class);
        RecyclerView elements = form(publish).getView().findViewById(R.id.rv_product_element);
        tapRow(elements, 0);
        ChooseMulMediaActivity picker = follow(publish, ChooseMulMediaActivity.class);
        RecyclerView grid = list(picker, R.id.rv_media);
        idleUntil("the media scan", () -> grid.getAdapter().getItemCount() == 13);
        // Picks positions 0 to 8: the video, photos B and A, and the six newest batch photos.
        for (int i = 0; i < 9; i++) {
            tapRow(grid, i);
        }
        assertEquals("完成(9)", text(picker, R.id.tv_complete_times));
        // The rest are covered at once and a tap on them picks nothing.
        JobSupport.idle(300);
        // At nine picks the unpicked cells get a cover, while picked cells stay uncovered.
        assertEquals(View.VISIBLE, row(grid, 9).findViewById(R.id.iv_cant_select).getVisibility());
        assertEquals(View.INVISIBLE, row(grid, 8).findViewById(R.id.iv_cant_select).getVisibility());
        // A tap on a covered cell adds no badge, the counter stays at 9, and the shared selection
        // holds 9.
        tapRow(grid, 9);
        assertNull(badge(grid, 9));
        assertEquals("完成(9)", text(picker, R.id.tv_complete_times));
        assertEquals(9, AppVariablesData.getSelectedElement().size());

        click(picker.findViewById(R.id.fl_complete_root));
        JobSupport.idle(500);
        // Nine thumbnails, and the add tile is gone.
        assertEquals(10, elements.getAdapter().getItemCount());
        assertEquals(View.GONE, row(elements, 9).getVisibility());
    }

    /** After a rotation the restored publish screen shows one form, not the old one under a new one. */
    @Test
    public void aRotatedPublishScreenShowsOneForm() {
        PublishAcceptForCarriageActivity publish = openPublish("13840000008", R.id.cl_accept_for_carriage_root,
                PublishAcceptForCarriageActivity.class);
        Bundle state = new Bundle();
        // Saves the screen's state the way the system does before a rotation.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(publish, state);
        // Recreates the screen from the same intent and the saved state, as a rotation would.
        PublishAcceptForCarriageActivity rotated = Robolectric.buildActivity(PublishAcceptForCarriageActivity.class,
                publish.getIntent()).setup(state).get();
        // The restored container holds a single child view, so the saved form is not shown under a
        // new one.
        assertEquals(1, ((ViewGroup) rotated.findViewById(R.id.fl_container)).getChildCount());
    }
}
