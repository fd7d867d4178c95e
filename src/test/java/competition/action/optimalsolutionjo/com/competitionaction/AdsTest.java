package competition.action.optimalsolutionjo.com.competitionaction;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mukesh.countrypicker.CountryPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import competition.action.optimalsolutionjo.com.competitionaction.fragments.AddAdvFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.EditAdvFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.ItemReviewFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.MyAdvFragment;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User ads: seller profile, add an ad with photos, my ads, delete and edit, against the local server. */
public class AdsTest extends AppTestBase {
    private static final String SHOP = "https://shop.example/index.php/en/appdata/";
    private static int seq = (int) (System.currentTimeMillis() % 1000000);
    private String id;
    private MainActivity main;

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ---- the jobs

    /**
     * A user without a seller profile opening Add an ad picks a city from the server's list; saveprofile stores it.
     * With no network, the profile check and the save hide their loading dialog and say neterr_msg.
     */
    @Test
    public void sellerProfileFromCityList() throws Exception {
        start(false);
        failsOffline(() -> nav(R.id.nav_add_adv));
        MaterialDialog offered = cities();
        failsOffline(() -> offered.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick());
        assertEquals("0", post("index/checksaveprofile", "sellerId", id).optString("in"));
        MaterialDialog cities = cities();
        assertEquals(main.getString(R.string.select_city), cities.getTitleView().getText().toString());
        assertEquals("[Amman, Irbid, Zarqa]", cities.getItems().toString());
        cities.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> "1".equals(post("index/checksaveprofile", "sellerId", id).optString("in")));
    }

    /** A valid ad with a gallery photo and a camera photo is posted; add_prd, and My ads opens with it and its photo. */
    @Test
    public void addAdOpensMyAds() throws Exception {
        start(true);
        Fragment add = openAdd();
        String name = "Pixel 7 " + seq;
        fill(add, name, "356938035" + (100000 + seq % 900000), "0791112233");
        photo(add, false);
        photo(add, true);
        add.getView().findViewById(R.id.addAdvBtn).performClick();
        waitFor(() -> shown(main) instanceof MyAdvFragment);
        assertEquals(main.getString(R.string.add_prd), ShadowToast.getTextOfLatestToast());
        View tile = tile(0);
        assertEquals(name, ((TextView) tile.findViewById(R.id.tabsName)).getText().toString());
        JSONObject ad = ads().getJSONObject(0);
        assertEquals("Google", ad.getString("brand"));
        assertEquals("Irbid", ad.getString("city"));
        assertTrue(ad.getString("thumb_image").contains("/media/uploads/"));
    }

    /** My ads from the profile row: name and price; a tile opens the product as its seller, with no buy row. */
    @Test
    public void myAdsFromProfile() throws Exception {
        start(true);
        ad("Nokia 8", "356938035643001");
        openMyAds();
        View tile = tile(0);
        assertEquals("Nokia 8", ((TextView) tile.findViewById(R.id.tabsName)).getText().toString());
        assertEquals("120.00 " + main.getString(R.string.grid_price_currency), ((TextView) tile.findViewById(R.id.tabsNewPrice)).getText().toString());
        tile.findViewById(R.id.tabsItemRoot).performClick();
        waitFor(() -> shown(main) instanceof ItemReviewFragment);
        assertEquals(View.INVISIBLE, shown(main).getView().findViewById(R.id.buyLinear).getVisibility());
    }

    /** Delete asks are_you_sure; yes deletes on the server, toasts its message, and the tile goes (the other one stays right). */
    @Test
    public void deleteAd() throws Exception {
        start(true);
        ad("Old one", "356938035643002");
        ad("Keep me", "356938035643003");
        openMyAds();
        tile(0).findViewById(R.id.DeleteMyBtn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.are_you_sure), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView rec = main.findViewById(R.id.myAdvRec);
        waitFor(() -> rec.getAdapter().getItemCount() == 1);
        assertEquals("Your ad was deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Keep me", ((TextView) tile(0).findViewById(R.id.tabsName)).getText().toString());
        assertEquals(1, ads().length());
    }

    /** Edit opens prefilled from the ad; saving (with a photo taken after the prompts) sends editpost, the server changes the ad, msg shows and My ads shows the change. */
    @Test
    public void editAd() throws Exception {
        start(true);
        ad("Nokia 8", "356938035643004");
        openMyAds();
        tile(0).findViewById(R.id.EditMyBtn).performClick();
        waitFor(() -> shown(main) instanceof EditAdvFragment);
        Fragment edit = shown(main);
        assertEquals("Nokia 8", text(edit, R.id.productNameEdit));
        assertEquals("356938035643004", text(edit, R.id.productImeiEdit));
        assertEquals("Samsung", text(edit, R.id.brandEditText));
        ((EditText) edit.getView().findViewById(R.id.productNameEdit)).setText("Nokia 8 Sirocco");
        ((EditText) edit.getView().findViewById(R.id.productPriceEdit)).setText("99");
        edit.getView().findViewById(R.id.sellreCityEdit).performClick();
        pick(0);
        photo(edit, true, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        edit.getView().findViewById(R.id.addAdvBtnEdit).performClick();
        waitFor(() -> shown(main) instanceof MyAdvFragment);
        assertEquals(main.getString(R.string.msg), ShadowToast.getTextOfLatestToast());
        assertTrue(firstImageSize() > 0);
        assertEquals("Nokia 8 Sirocco", ((TextView) tile(0).findViewById(R.id.tabsName)).getText().toString());
        JSONObject ad = ads().getJSONObject(0);
        assertEquals("99.0000", ad.getString("price"));
        assertEquals("Amman", ad.getString("city"));
    }

    // ---- input checks and branches

    /** With no network, deleting an ad and opening its edit form hide their loading dialog and say neterr_msg; the ad stays. */
    @Test
    public void myAdsOffline() throws Exception {
        start(true);
        ad("Nokia 8", "356938035643008");
        openMyAds();
        failsOffline(() -> {
            tile(0).findViewById(R.id.DeleteMyBtn).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        });
        failsOffline(() -> tile(0).findViewById(R.id.EditMyBtn).performClick());
        assertTrue(shown(main) instanceof EditAdvFragment);
        assertEquals(1, ads().length());
    }

    /**
     * Without the permissions, Camera asks for storage, then the camera; Gallery asks to read, then to write storage.
     * The photo the camera wrote goes up first with the ad.
     */
    @Test
    public void cameraAfterPermissionPrompts() throws Exception {
        start(true);
        Fragment add = openAdd();
        fill(add, "Moto G", "356938035" + (100000 + seq % 900000), "0791112233");
        photo(add, true, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        photo(add, false, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.getView().findViewById(R.id.addAdvBtn).performClick();
        waitFor(() -> shown(main) instanceof MyAdvFragment);
        assertTrue(firstImageSize() > 0);
    }

    /** The first empty field gets pls_fld, then err_imei, inv_mbl, err_img; nothing is posted; a fourth photo gets img_full_msg. */
    @Test
    public void addChecks() throws Exception {
        start(true);
        Fragment add = openAdd();
        View save = add.getView().findViewById(R.id.addAdvBtn);
        save.performClick();
        assertEquals(main.getString(R.string.pls_fld), error(add, R.id.productName));
        fill(add, "Phone", "35693803564300", "0791112233");
        save.performClick();
        assertEquals(main.getString(R.string.err_imei), error(add, R.id.productImei));
        ((EditText) add.getView().findViewById(R.id.productImei)).setText("356938035643005");
        ((EditText) add.getView().findViewById(R.id.sellreMobile)).setText("07911122334");
        save.performClick();
        assertEquals(main.getString(R.string.inv_mbl), error(add, R.id.sellreMobile));
        ((EditText) add.getView().findViewById(R.id.sellreMobile)).setText("962791112233");
        save.performClick();
        assertEquals(main.getString(R.string.err_img), ShadowToast.getTextOfLatestToast());
        settle(300);
        assertEquals(0, ads().length());
        for (int i = 0; i < 3; i++) photo(add, i == 1);
        add.getView().findViewById(R.id.chooseImageBtn).performClick();
        assertEquals(main.getString(R.string.img_full_msg), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Editing checks empty fields (the city is not prefilled) and the IMEI, not the mobile length, and wants a photo
     * (from the gallery, after the prompts). The server's refusal (no ad with that IMEI) is shown, and the form stays.
     */
    @Test
    public void editChecks() throws Exception {
        start(true);
        ad("Nokia 8", "356938035643006");
        openMyAds();
        tile(0).findViewById(R.id.EditMyBtn).performClick();
        waitFor(() -> shown(main) instanceof EditAdvFragment);
        Fragment edit = shown(main);
        View save = edit.getView().findViewById(R.id.addAdvBtnEdit);
        save.performClick();
        assertEquals(main.getString(R.string.pls_fld), error(edit, R.id.sellreCityEdit));
        edit.getView().findViewById(R.id.sellreCityEdit).performClick();
        pick(0);
        ((EditText) edit.getView().findViewById(R.id.productImeiEdit)).setText("3569380356");
        save.performClick();
        assertEquals(main.getString(R.string.err_imei), error(edit, R.id.productImeiEdit));
        ((EditText) edit.getView().findViewById(R.id.productImeiEdit)).setText("356938035643006");
        ((EditText) edit.getView().findViewById(R.id.sellreMobileEdit)).setText("0791");
        save.performClick();
        assertNull(((EditText) edit.getView().findViewById(R.id.sellreMobileEdit)).getError());
        assertEquals(main.getString(R.string.err_img), ShadowToast.getTextOfLatestToast());
        photo(edit, false, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((EditText) edit.getView().findViewById(R.id.productImeiEdit)).setText("356938035643007");
        save.performClick();
        waitFor(() -> "Ad not found".equals(toast()));
        assertTrue(dialogGone() && shown(main) == edit);
    }

    // ---- helpers

    /** Registers a fresh customer (with a seller profile if asked), signs in as them, opens MainActivity. */
    private void start(boolean seller) throws Exception {
        String n = String.valueOf(++seq), mobile = "9627" + (10000000 + seq);
        id = post("index/register", "firstname", "Ad", "lastname", "Tester" + n, "email", "ad" + n + "@example.com",
                "mobile", mobile, "password", "pw" + n, "confirmation", "pw" + n).getString("customer_id");
        if (seller) post("index/saveprofile", "seller_id", id, "store_name", "Ad Tester", "city", "Amman", "country", "jordan");
        signIn(id, "Ad Tester" + n, "ad" + n + "@example.com", "pw" + n, mobile);
        main = openMain();
    }

    /** An ad of the signed-in user, stored through the server's newpost; returns its product id. */
    private String ad(String name, String imei) throws Exception {
        post("index/newpost", "sellerId", id, "name", name, "description", "Fine", "imei", imei, "price", "120",
                "brand", "Samsung", "phone_number", "0791112233", "seller_name", "Ad", "city", "Irbid");
        JSONArray a = ads();
        return a.getJSONObject(a.length() - 1).getString("product_id");
    }

    /** Bytes of the first photo of the user's first ad, as the server serves it. */
    private int firstImageSize() throws Exception {
        String img = ads().getJSONObject(0).getString("thumb_image");
        return new OkHttpClient().newCall(new Request.Builder().url(img).build()).execute().body().bytes().length;
    }

    private JSONArray ads() throws Exception {
        return post("index/manageproduct", "seller_id", id).getJSONArray("products");
    }

    private static JSONObject post(String call, String... kv) {
        try {
            FormBody.Builder b = new FormBody.Builder();
            for (int i = 0; i < kv.length; i += 2) b.add(kv[i], kv[i + 1]);
            Request r = new Request.Builder().url(SHOP + call).post(b.build()).build();
            return new JSONObject(new OkHttpClient().newCall(r).execute().body().string());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The user allows the permission the app asked for last; the answer comes back the way the system's prompt returns it. */
    private void answer(String permission) {
        ShadowActivity.PermissionsRequest r = shadowOf(main).getLastRequestedPermission();
        assertEquals(permission, r.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, Activity.RESULT_OK, result);
    }

    private void nav(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens Add an ad as a user without a seller profile; returns the city list it offers. */
    private MaterialDialog cities() {
        nav(R.id.nav_add_adv);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private Fragment openAdd() {
        nav(R.id.nav_add_adv);
        waitFor(() -> shown(main) instanceof AddAdvFragment && !ShadowDialog.getLatestDialog().isShowing());
        return shown(main);
    }

    /** Profile from the drawer, then its row 6 (My ads); waits for the tiles. */
    private void openMyAds() {
        profileRow(main, 6);
        waitFor(() -> shown(main) instanceof MyAdvFragment);
        RecyclerView rec = main.findViewById(R.id.myAdvRec);
        waitFor(() -> rec.getAdapter() != null && rec.getAdapter().getItemCount() > 0);
    }

    private View tile(int i) {
        RecyclerView rec = main.findViewById(R.id.myAdvRec);
        waitFor(() -> rec.findViewHolderForAdapterPosition(i) != null);
        return rec.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The add form: typed fields, brand and city from their pickers. */
    private void fill(Fragment f, String name, String imei, String mobile) {
        View v = f.getView();
        ((EditText) v.findViewById(R.id.productName)).setText(name);
        ((EditText) v.findViewById(R.id.productDesc)).setText("As new, boxed");
        ((EditText) v.findViewById(R.id.productImei)).setText(imei);
        ((EditText) v.findViewById(R.id.productPrice)).setText("250");
        v.findViewById(R.id.brandLinear).performClick();
        pick(13);
        ((EditText) v.findViewById(R.id.sellreMobile)).setText(mobile);
        ((EditText) v.findViewById(R.id.sellreName)).setText("Ad Tester");
        v.findViewById(R.id.sellreCity).performClick();
        pick(2);
    }

    /** Taps row i of the open country-picker dialog. */
    private void pick(int i) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CountryPicker p = (CountryPicker) main.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        ListView list = (ListView) ((ViewGroup) p.getView()).getChildAt(1);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Choose image, then the camera (a 60x80 thumbnail) or the gallery (a PNG), answered as the picked app would.
     * Permissions in asks are not held yet: the user allows each as it is asked for, and the camera then writes
     * its photo (90x120) to the file the app gave it, with no thumbnail.
     */
    private void photo(Fragment f, boolean camera, String... asks) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asks);
        boolean edit = f instanceof EditAdvFragment;
        f.getView().findViewById(edit ? R.id.chooseImageBtnEdit : R.id.chooseImageBtn).performClick();
        Intent data = new Intent();
        Bitmap bmp = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        if (camera) {
            ResolveInfo cam = new ResolveInfo();
            cam.activityInfo = new ActivityInfo();
            cam.activityInfo.packageName = "camera.app";
            cam.activityInfo.name = "camera.app.Capture";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cam);
            data.putExtra("data", bmp);
        } else {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
            Uri uri = Uri.parse("content://media/external/images/media/" + (++seq));
            shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
            data.setData(uri);
        }
        f.getView().findViewById(camera ? (edit ? R.id.dlg_cameraEdit : R.id.dlg_camera) : (edit ? R.id.dlg_galleryEdit : R.id.dlg_gallery)).performClick();
        for (String p : asks) answer(p);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        if (camera && asks.length > 0) {
            try (FileOutputStream o = new FileOutputStream(((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
                Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            data = new Intent();
        }
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    private static String text(Fragment f, int field) {
        return ((TextView) f.getView().findViewById(field)).getText().toString();
    }

    private static String error(Fragment f, int field) {
        CharSequence e = ((EditText) f.getView().findViewById(field)).getError();
        return e == null ? null : e.toString();
    }
}
