/*
 * Helpers that publish posts with the same createBlog parameters the app's publish screens send,
 * blocking until the server answers, and helpers that read and tap lists, dialogs and pickers as a
 * user would. The list readers first lay the list out with laidOut so its rows exist as child
 * views, and rowTexts, row, texts and pick all build on that. supplyWithPhoto joins both halves of
 * the publish flow: it uploads a generated photo through the app's upload code and then publishes
 * a post that refers to it.
 */
package com.mimerex.jieyou;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.HttpParams;
import com.mimerex.jieyou.api.request.ApiCreateBlog;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Posts made by other users as the publish screens make them, and a user's look at lists and pickers. */
final class BrowseSupport {

    /**
     * No instances; static helpers only.
     */
    private BrowseSupport() {
    }

    /**
     * Publishes as the logged-in user with the parameters PublishSupplyAndDemandActivity /
     * PublishAcceptForCarriageActivity send (type 4: productName = transportName); returns the blogId.
     */
    static String publish(int type, String product, String send, String sendDisplay, String receive,
                          String receiveDisplay, String transportCode, String transportName, String mediaJson,
                          String extLink) {
        // A fresh 32-character blogId: a random UUID with its dashes removed.
        return publishWith(UUID.randomUUID().toString().replace("-", ""), type, product, send, sendDisplay, receive,
                receiveDisplay, transportCode, transportName, mediaJson, extLink);
    }

    /**
     * Publishes with a given blogId and no receive address or transport; supplyWithPhoto needs
     * this because its photo was uploaded under that id first.
     */
    private static String publishAs(String blogId, int type, String product, String send, String sendDisplay,
                                    String mediaJson, String extLink) {
        return publishWith(blogId, type, product, send, sendDisplay, "", "", "", "", mediaJson, extLink);
    }

    /**
     * Sends createBlog and blocks the test until the answer arrives; code 1 counts as success, and
     * any other code fails with the server's msg as the message.
     */
    private static String publishWith(String blogId, int type, String product, String send, String sendDisplay,
                                      String receive, String receiveDisplay, String transportCode, String transportName,
                                      String mediaJson, String extLink) {
        HttpParams params = new HttpParams();
        params.put("blogId", blogId);
        // The description is the product (for type 4, the label) followed by ，诚信交易, so the label
        // can always be found in it.
        params.put("blogDescription", product + "，诚信交易");
        params.put("blogMediaJson", mediaJson);
        params.put("blogType", type);
        params.put("extLink", extLink);
        // Type 4 posts are titled by their vehicle type: productName becomes transportName, and
        // the label survives only in the description.
        params.put("productName", type == 4 ? transportName : product);
        params.put("receiveAddress", receive);
        params.put("receiveAddressDisplay", receiveDisplay);
        params.put("sendAddress", send);
        params.put("sendAddressDisplay", sendDisplay);
        params.put("transportType", transportCode);
        // transportName is sent only for types 3 and 4; transportType goes with every type, empty
        // when none is given.
        if (type >= 3) {
            params.put("transportName", transportName);
        }
        // The publisher is whoever JobSupport.loginBySms logged in last.
        params.put("userId", AppConfig.currentUserId);
        // Filled by onNext and polled by idleUntil below, so the answer may arrive on another
        // thread.
        AtomicReference<BaseResponse<String>> answer = new AtomicReference<>();
        ApiCreateBlog.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onAccept(Disposable d) {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                answer.set(response);
            }

            @Override
            public void onError(Throwable e) {
                // A transport error fails the test.
                fail("createBlog failed: " + e);
            }

            @Override
            public void onComplete() {
            }
        });
        JobSupport.idleUntil("createBlog " + product, () -> answer.get() != null);
        assertEquals(answer.get().msg, 1, answer.get().code);
        return blogId;
    }

    /**
     * Supply: type 1, origin address only.
     */
    static String supply(String product, String send, String sendDisplay) {
        return publish(1, product, send, sendDisplay, "", "", "", "", "", "");
    }

    /**
     * Demand: type 2, delivery (receive) address only.
     */
    static String demand(String product, String receive, String receiveDisplay) {
        return publish(2, product, "", "", receive, receiveDisplay, "", "", "", "");
    }

    /** 我有货 (IHaveGoodsFragment): no transport type. */
    static String goods(String product, String send, String sendDisplay, String receive, String receiveDisplay) {
        return publish(3, product, send, sendDisplay, receive, receiveDisplay, "", "", "", "");
    }

    /** 我有车 (IHaveCarFragment); {@code label} only starts the description, the title is the vehicle type. */
    static String vehicle(String label, String transportCode, String transportName, String send, String sendDisplay,
                          String receive, String receiveDisplay) {
        return publish(4, label, send, sendDisplay, receive, receiveDisplay, transportCode, transportName, "", "");
    }

    /** Lays the list out tall enough for every row, as a user scrolling it would see them all. */
    static RecyclerView laidOut(RecyclerView rv) {
        // Lets pending work run first, then measures and lays out at exactly 1080 by 60000 px; a
        // RecyclerView creates child views only for rows that fit, so rows past 60000 px stay
        // absent.
        JobSupport.idle(10);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 60000);
        return rv;
    }

    /** Texts of the view {@code id} in each row, top to bottom (rows without it are skipped). */
    static List<String> rowTexts(RecyclerView rv, int id) {
        // Laid out first so getChildCount covers every row that has a view.
        laidOut(rv);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(id);
            if (tv != null) {
                texts.add(tv.getText().toString());
            }
        }
        return texts;
    }

    /** The row (child of the list) whose view {@code id} shows text containing {@code text}. */
    static View row(RecyclerView rv, int id, String text) {
        // First match by substring, top to bottom.
        laidOut(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(id);
            if (tv != null && tv.getText().toString().contains(text)) {
                return rv.getChildAt(i);
            }
        }
        // fail throws, so the null return is never reached; the message lists the texts that were
        // seen.
        fail("no row showing " + text + " in " + rowTexts(rv, id));
        return null;
    }

    /** Texts of every TextView {@code id} under a view (e.g. the location tags of a row). */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    /**
     * Depth-first over the tree, root included; a nested RecyclerView is laid out first so its
     * rows are searched too, e.g. the media list's header tags.
     */
    private static void collect(View v, int id, List<String> out) {
        if (v instanceof RecyclerView) {
            laidOut((RecyclerView) v);
        }
        if (v.getId() == id && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** The dialog of that class now shown in the fragment manager. */
    static <D extends DialogFragment> D dialog(FragmentManager fm, Class<D> cls) {
        // Idles first so a dialog shown by the last tap has been committed; an instance that is
        // still being removed, such as a dialog just closed, is skipped.
        JobSupport.idle(10);
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && f.isAdded() && !f.isRemoving()) {
                return cls.cast(f);
            }
        }
        fail("no " + cls.getSimpleName() + " shown");
        return null;
    }

    /** Taps the entry showing {@code text} in the list {@code listId} of the dialog, waiting for it to be filled. */
    static void pick(DialogFragment dialog, int listId, String text) {
        // The dialog must be showing, so that it has a view.
        View root = dialog.getView();
        assertNotNull(root);
        RecyclerView rv = root.findViewById(listId);
        // Waits for an exact text match, because a level's list may fill only after the previous
        // tap.
        JobSupport.idleUntil(text + " in the picker", () -> {
            for (View v : rowsOf(rv)) {
                if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
            }
            return false;
        });
        for (View v : rowsOf(rv)) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                // Clicks the row that holds the matched TextView, the list's direct child, not the
                // TextView itself.
                JobSupport.click(rowOf(rv, v));
                JobSupport.idle(1500); // the picker slides its next level in
                return;
            }
        }
    }

    /**
     * Every view in every row, each view before its children; this lets pick find a TextView
     * nested anywhere in a row.
     */
    private static List<View> rowsOf(RecyclerView rv) {
        laidOut(rv);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            all(rv.getChildAt(i), views);
        }
        return views;
    }

    private static void all(View v, List<View> into) {
        into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), into);
        }
    }

    /**
     * Climbs from a view inside rv to the row that is rv's direct child; inner must lie inside rv.
     */
    private static View rowOf(RecyclerView rv, View inner) {
        View v = inner;
        while (v.getParent() != rv) v = (View) v.getParent();
        return v;
    }

    /** Province, then city, then county (or "全省"/"全市") in a ChooseLocationDialog. */
    static void pickArea(FragmentManager fm, String... levels) {
        // The levels fill the province, city and towns lists in that order, so at most three are
        // allowed; with two, the second is picked in the city list, e.g. 广东省 then 全省.
        DialogFragment d = dialog(fm, com.mimerex.jieyou.ui.main.publish.fragment.ChooseLocationDialog.class);
        int[] lists = {R.id.rv_province, R.id.rv_city, R.id.rv_towns};
        for (int i = 0; i < levels.length; i++) {
            pick(d, lists[i], levels[i]);
        }
    }

    /** Whether the list still offers "load more" (SmartRefreshLayout keeps it in a protected field). */
    static boolean loadMoreOn(com.scwang.smart.refresh.layout.SmartRefreshLayout layout) {
        try {
            // Reads mEnableLoadMore by reflection; a missing field turns into an AssertionError.
            java.lang.reflect.Field f = com.scwang.smart.refresh.layout.SmartRefreshLayout.class.getDeclaredField("mEnableLoadMore");
            f.setAccessible(true);
            return f.getBoolean(layout);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A pull up at the end of the list: SmartRefreshLayout runs its footer and hands on to the load-more listener. */
    static void loadMore(com.scwang.smart.refresh.layout.SmartRefreshLayout layout) {
        // autoLoadMore returning false fails the test; the idle gives the footer and load listener
        // time to run, and callers still wait for the new rows.
        assertTrue("load more is off", layout.autoLoadMore());
        JobSupport.idle(1000);
    }

    /**
     * A supply post with one photo, as PublishSupplyAndDemandActivity sends it: the picked photo goes
     * through AppBlogConfig.cropVideoAndPublish (OSS upload), then createBlog gets the media JSON.
     * The publisher's local copy is removed afterwards, as on another phone.
     */
    static String supplyWithPhoto(String product, String send, String sendDisplay, String extLink) throws Exception {
        // A 64 by 48 RGB PNG written with ImageIO into the app's cache, named after the product.
        java.io.File photo = new java.io.File(com.mimerex.jieyou.application.App.getInstance().getCacheDir(), product + ".png");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", photo);
        com.mimerex.jieyou.model.databean.ElementBean element = new com.mimerex.jieyou.model.databean.ElementBean();
        element.setEid(UUID.randomUUID().toString().replace("-", ""));
        element.setType("image");
        element.setSuffix("png");
        element.setEwidth("64");
        element.setEheight("48");
        // The md5 is a label derived from the product, not a digest of the file.
        element.setMd5("md5-" + product);
        element.setOriginalFilePath(photo.getAbsolutePath());
        // The app's shared selection list holds the photo for cropVideoAndPublish; it is cleared
        // first so nothing left over uploads with it.
        List<com.mimerex.jieyou.model.databean.ElementBean> selected = com.mimerex.jieyou.config.AppVariablesData.getSelectedElement();
        selected.clear();
        selected.add(element);

        // The blogId is fixed before the upload so that the stored object's key and the post share
        // it.
        String blogId = UUID.randomUUID().toString().replace("-", "");
        com.mimerex.jieyou.model.databean.BlogBean blog = new com.mimerex.jieyou.model.databean.BlogBean();
        blog.setBlogId(blogId);
        AtomicReference<Boolean> uploaded = new AtomicReference<>();
        // cropVideoAndPublish reports true or false through the callback; the test waits for it
        // and requires true.
        com.mimerex.jieyou.config.AppBlogConfig.cropVideoAndPublish(blog, uploaded::set);
        JobSupport.idleUntil("the photo upload", () -> uploaded.get() != null);
        assertTrue("photo not uploaded", uploaded.get());
        // Builds the media JSON as the publish screen does, one entry per selected element.
        List<com.mimerex.jieyou.model.databean.UploadElementBean> media = new ArrayList<>();
        for (com.mimerex.jieyou.model.databean.ElementBean ele : selected) {
            com.mimerex.jieyou.model.databean.UploadElementBean p = new com.mimerex.jieyou.model.databean.UploadElementBean();
            p.setId(ele.getEid());
            p.setType("image");
            p.setWidth(ele.getEwidth());
            p.setHeight(ele.getEheight());
            p.setSuffix(ele.getSuffix());
            // The size is whatever getFileSize holds after the upload step.
            p.setSize(ele.getFileSize());
            p.setMd5(ele.getMd5());
            media.add(p);
        }
        // Cleared so later publishes do not pick up this photo.
        selected.clear();
        String json = com.mimerex.jieyou.api.utils.JsonUtils.toJson(media);
        String id = publishAs(blogId, 1, product, send, sendDisplay, json, extLink);
        // Deletes the copy at the app's local save path for this blog, so a viewer must download
        // it; a failed delete is ignored.
        java.io.File local = new java.io.File(com.mimerex.jieyou.utils.PathMangerUtils.getLocalSaveFilePath(media.get(0), blogId));
        local.delete();
        return id;
    }
}
