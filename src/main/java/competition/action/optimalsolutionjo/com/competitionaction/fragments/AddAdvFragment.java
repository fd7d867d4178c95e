/*
 * Implements a form for posting an advertisement. It has eight text fields, a brand picker and a
 * city picker built on a country-picker dialog, and up to three photos from the camera or the
 * gallery. On creation it asks the server whether the user already has a seller profile. If the
 * reply's "in" is "0", it loads cities, marks the user as not a seller and shows a city list;
 * choosing a city posts a profile and sets isSeller back to true. The submit button validates the
 * form, then either uploads the ad with its photos as a multipart request or, for a non-seller,
 * reopens the city list. Each photo passes through a chain of permission requests and
 * onActivityResult, is scaled to 800 pixels high, saved to a file and stored in filenData, which
 * feeds both the upload and the thumbnails.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.Brands;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form state lives in fields shared by the click handlers, the network callbacks and
 * onActivityResult, so those callbacks read whatever the fields hold at the moment they fire.
 */
public class AddAdvFragment extends Fragment {
    public static final String TAG = "AddAdvFg";
    /**
     * The MY_REQUEST_CAMERA, WRITE_CAMERA, READ_GALLERY and WRITE_GALLERY codes go to
     * requestPermissions and are matched in onRequestPermissionsResult. MY_REQUEST_GALLERY,
     * CAPTURE_CAMERA and REQ_IMAGE_CAP are activity-result codes matched in onActivityResult.
     */
    public static final int MY_REQUEST_CAMERA = 10;
    public static final int MY_REQUEST_WRITE_CAMERA = 11;
    public static final int CAPTURE_CAMERA = 12;
    public static final int MY_REQUEST_READ_GALLERY = 13;
    public static final int MY_REQUEST_WRITE_GALLERY = 14;
    public static final int MY_REQUEST_GALLERY = 15;
    public static final int REQ_IMAGE_CAP = 566;
    private TextView barTitle;
    /**
     * isImage turns true once a photo has been stored, and checkData refuses submission until
     * then. isSeller starts true and is cleared only when checkState's reply reports no profile.
     */
    private boolean isImage, isSeller;
    /**
     * Slot order is fixed (0 name, 1 description, 2 IMEI, 3 price, 4 brand, 5 mobile, 6 seller
     * name, 7 city). checkData's length rules and UplaodApi's multipart fields both index into
     * this order.
     */
    private EditText etArr[];
    /**
     * Holds the file currently being written: first the camera's EXTRA_OUTPUT target, then the
     * saved copy that is put into filenData.
     */
    public File filen = null;
    /**
     * Loop counter shared by UplaodApi and setImagePick; each of them resets it to 0 before
     * looping.
     */
    private int count;
    private Button chooseImageBtn;
    private LinearLayout brandLinear;
    private Bitmap bitmap;
    private ImageView imagePick;
    private DBConHelper db;
    private Button addAdvBtn;
    /**
     * Every put uses the current size as its key, so keys stay contiguous from 0. The upload and
     * thumbnail loops rely on that, because they read keys 0 to size-1.
     */
    private SparseArray<File> filenData;
    /**
     * Three thumbnail slots; slot i shows the file stored under key i in filenData.
     */
    private ImageView imgArr[];
    private int len;
    private BottomSheetBehavior selectPhotoBehaviour;
    private String url;
    private StringRequest strReq, beSellerReq;
    /**
     * pDialog is created in checkState and later reused by setSellerProfile and UplaodApi.
     * pDialog1 covers only the city download.
     */
    private SweetAlertDialog pDialog, pDialog1;
    private String cityName;
    /**
     * cityArr holds the display names shown in the list. cityMap maps each row index to [id,
     * city_en, city_ar, price] from the same server reply.
     */
    private String[] cityArr;
    private Map<Integer, List<String>> cityMap;
    private MaterialDialog cityDialog;

    public AddAdvFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_become_seller, container, false);

        // barTitle is looked up in the host activity's layout, not in this fragment's view, so the
        // activity must contain that id.
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.becom_sa));
        // Created fresh every time the view is built, so a recreated view starts with no photos.
        filenData = new SparseArray<File>();
        functions.setTitleSize(getActivity(), barTitle);
        isImage = false;
        // Starting as true lets submission go straight to the upload unless checkState's reply
        // sets it false.
        isSeller = true;
        try {
            imgArr = new ImageView[3];
            imgArr[0] = view.findViewById(R.id.imagePick);
            imgArr[1] = view.findViewById(R.id.imagePick1);
            imgArr[2] = view.findViewById(R.id.imagePick2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db = new DBConHelper(getActivity());
        etArr = new EditText[8];
        cityName = "";

        etArr[0] = view.findViewById(R.id.productName);
        etArr[1] = view.findViewById(R.id.productDesc);
        etArr[2] = view.findViewById(R.id.productImei);
        etArr[3] = view.findViewById(R.id.productPrice);
        etArr[4] = view.findViewById(R.id.brandText);
        etArr[5] = view.findViewById(R.id.sellreMobile);
        etArr[6] = view.findViewById(R.id.sellreName);
        etArr[7] = view.findViewById(R.id.sellreCity);
        brandLinear = view.findViewById(R.id.brandLinear);
        imagePick = view.findViewById(R.id.imagePick);

        try {
            chooseImageBtn = view.findViewById(R.id.chooseImageBtn);
            addAdvBtn = view.findViewById(R.id.addAdvBtn);
            // A peek height of 0 in the collapsed state keeps the photo-source sheet out of sight
            // until chooseImageBtn expands it.
            selectPhotoBehaviour = BottomSheetBehavior.from((LinearLayout) view.findViewById(R.id.llselect));
            selectPhotoBehaviour.setPeekHeight(0);
            selectPhotoBehaviour.setHideable(true);
            selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);

            TextView dlg_camera = view.findViewById(R.id.dlg_camera);
            TextView dlg_gallery = view.findViewById(R.id.dlg_gallery);

            // The camera path asks for write-storage permission first and camera permission
            // second, then launches the capture.
            dlg_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    checkPermissionCW();
                }
            });
            // The gallery path asks for read permission, then write permission, before opening the
            // picker.
            dlg_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    checkPermissionRG();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // setClick needs the views found above, and checkState needs db and the user record,
            // so both run after that setup.
            setClick();
            checkState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Wires the brand, image, city and submit controls. Every listener uses etArr slots, so this
     * must run after etArr is filled.
     */
    void setClick() {
        brandLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Brands b = new Brands(getActivity());
                // The country picker is reused with the brand list as its entries. Only the
                // selected name is kept, written into the brand field.
                final CountryPicker picker = CountryPicker.newInstance(getString(R.string.cnt_num));
                picker.setCountriesList(b.getBrandList());
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                        Log.i("Code", code);
                        Log.i("Code", dialCode);
                        etArr[4].setText(name);
                        picker.dismiss();
                    }
                });
                picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");

            }
        });

        // Tapping the brand text opens the same picker as its container.
        etArr[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brandLinear.performClick();
            }
        });

        chooseImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit of three matches the three thumbnail slots. Below it, each tap toggles
                // the photo-source sheet between expanded and collapsed.
                if (filenData.size() != 3) {
                    if (selectPhotoBehaviour.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

                    } else {
                        selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.img_full_msg, Toast.LENGTH_LONG).show();
                }
            }
        });
        etArr[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityDialog();
            }
        });
        // Validation runs first. A user without a profile gets the city list again, and picking a
        // city there leads to setSellerProfile rather than the upload.
        addAdvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkData()) {
                    if (isSeller)
                        UplaodApi();
                    else
                        ChooseCity();

                }

            }
        });

    }

    /**
     * Each city string from the resource array becomes a picker entry used as name, code and dial
     * code alike, with 0 as its flag resource.
     */
    private void showCityDialog() {
        try {
            CountryPicker picker = null;
            String[] countryArray;
            List<Country> countryList = new ArrayList<Country>();
            picker = CountryPicker.newInstance(getString(R.string.chs_city));
            countryArray = getResources().getStringArray(R.array.citys_array);
            for (String anArray : countryArray) {
                countryList.add(new Country(anArray, anArray, anArray, 0));
            }
            picker.setCountriesList(countryList);
            final CountryPicker finalPicker = picker;
            picker.setListener(new CountryPickerListener() {
                @Override
                public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                    Log.i("Code", code);
                    Log.i("Code", dialCode);
                    // The code equals the city name, since all three entry fields were built from
                    // the same string.
                    etArr[7].setText(code);

                    finalPicker.dismiss();
                }
            });

            picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether the current customer already has a seller profile. The language name
     * stored in the local database picks the URL's language segment, and the customer id goes in
     * the query string.
     */
    void checkState() {
        try {

            // the "en" path segment is swapped for the stored language
            String new_url = "https://shop.example/index.php/en/appdata/index/checksaveprofile".replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()) + "?sellerId=" + db.getUser().get("customer_id");
            strReq = new StringRequest(Request.Method.POST, new_url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    pDialog.hide();
                    try {
                        String in = new JSONObject(response).getString("in");
                        // An "in" of "0" means no profile. getCity only starts an asynchronous
                        // request, so isSeller is already false by the time its list appears.
                        if (in.equals("0")) {
                            getCity();
                            isSeller = false;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Once the fragment is detached, getString and getActivity can no longer be
                    // used, so the error handler returns early.
                    if (!isAdded()) return;
                    pDialog.hide();
                    Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                }
            });
            // The dialog is built before the request is queued, so both callbacks find pDialog set
            // when they run.
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getString(R.string.loading_msg));
            try {
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Adding request to request queue
            AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, "CHECH_ACESS");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a seller profile built from the stored user record (customer id, username as store
     * name, mobile as contact), the city chosen in ChooseCity, a fixed country and empty social
     * ids except the Facebook one. A successful reply sets isSeller, so the next submit goes to
     * UplaodApi.
     */
    void setSellerProfile() {
        try {
            String new_url = "https://shop.example/index.php/en/appdata/index/saveprofile".replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString());
            AndroidNetworking.post(new_url)
                    .addBodyParameter("seller_id", db.getUser().get("customer_id").toString())
                    .addBodyParameter("store_name", db.getUser().get("username").toString())
                    .addBodyParameter("city", cityName)
                    .addBodyParameter("country", "jordan")
                    .addBodyParameter("contact", db.getUser().get("mobile").toString())
                    .addBodyParameter("description", "")
                    .addBodyParameter("twitter_id", "")
                    .addBodyParameter("facebook_id", functions.getFaceId(getActivity()))
                    .addBodyParameter("google_id", "")
                    .addBodyParameter("linked_id", "")

                    .setTag("test")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            isSeller = true;
                            pDialog.hide();
                        }

                        @Override
                        public void onError(ANError error) {
                            if (!isAdded()) return;
                            pDialog.hide();
                            Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                        }
                    });
            // Reuses the progress dialog created in checkState, so checkState must have run first.
            pDialog.show();

            AppSingleton.getInstance(getActivity()).addToRequestQueue(beSellerReq, "SAVE_BE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order and stop at the first failure. The first empty field gets the error
     * mark, then the IMEI must be exactly 15 characters and the mobile exactly 10 or 12. An
     * 11-character mobile therefore fails even when every field is filled. The photo check comes
     * last and only shows a toast.
     */
    boolean checkData() {
        for (EditText e :
                etArr) {
            if (e.getText().toString().equals("")) {
                e.setError(getString(R.string.pls_fld));

                return false;
            }
        }
        if (etArr[2].getText().toString().length() != 15) {
            etArr[2].setError(getString(R.string.err_imei));

            return false;
        }
        if (etArr[5].getText().toString().length() != 10 && etArr[5].getText().toString().length() != 12  ) {
            etArr[5].setError(getString(R.string.inv_mbl));

            return false;
        }
        if (!isImage) {
            Toast.makeText(getActivity(), R.string.err_img, Toast.LENGTH_LONG).show();

        }

        return isImage;
    }

    /**
     * Sends all eight fields and every stored photo in one multipart request.
     */
    void UplaodApi() {
        try {
            Map<String, File> fileMap = new HashMap<String, File>();
            count = 0;

            // Parts are named by key. With two photos, fileMap holds img[0] and img[1].
            while (count < filenData.size()) {
                fileMap.put("img[" + count + "]", filenData.get(count));
                count++;
            }
            pDialog.show();
            AndroidNetworking.upload("https://shop.example/index.php/en/appdata/index/newpost")
                    .addMultipartParameter("sellerId", db.getUser().get("customer_id").toString())
                    .addMultipartParameter("name", etArr[0].getText().toString())
                    .addMultipartParameter("description", etArr[1].getText().toString())
                    .addMultipartParameter("imei", etArr[2].getText().toString())
                    .addMultipartParameter("price", etArr[3].getText().toString())
                    .addMultipartParameter("brand", etArr[4].getText().toString())
                    .addMultipartParameter("phone_number", etArr[5].getText().toString())
                    .addMultipartParameter("seller_name", etArr[6].getText().toString())
                    .addMultipartParameter("city", etArr[7].getText().toString())
                    .addMultipartFile(fileMap)
                    .setTag("uploadTest")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                            Log.i("TTTTTTT", String.valueOf(bytesUploaded));
                            Log.i("TTTTTTT", String.valueOf(totalBytes));
                        }
                    })
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            pDialog.hide();
                            Log.i("TTTTTTT", response);
                            try {
                                // The reply's msg.in equal to 1 means success, and the form is
                                // replaced by MyAdvFragment in the activity's container. Any other
                                // value shows the server's msg.msg text.
                                if (new JSONObject(response).getJSONObject("msg").getInt("in") == 1) {
                                    Toast.makeText(getActivity(), getString(R.string.add_prd), Toast.LENGTH_LONG).show();
                                    MyAdvFragment f = new MyAdvFragment();
                                    FragmentManager manager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction transaction = manager.beginTransaction();
                                    transaction.replace(R.id.fragment_cont, f);
                                    transaction.commit();
                                } else {
                                    Toast.makeText(getActivity(), new JSONObject(response).getJSONObject("msg").getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // On failure the dialog is closed and details go to the log only; the
                            // form keeps its contents.
                            pDialog.hide();
                            Log.i("TTTTTTT", String.valueOf(error.getErrorBody()));
                            Log.i("TTTTTTT", String.valueOf(error.getErrorCode()));
                            Log.i("TTTTTTT", String.valueOf(error.getErrorDetail()));
                            Log.i("TTTTTTT", String.valueOf(error.getResponse()));
                            Log.i("TTTTTTT", String.valueOf(error.getMessage()));
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Launches a capture with no output file, so the camera returns only a small bitmap in the
     * "data" extra, handled under REQ_IMAGE_CAP.
     */
    void reqCamera() {
        try {
            Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (photoCaptureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(photoCaptureIntent, REQ_IMAGE_CAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the permission is already held this goes to reqCamera. After a permission prompt,
     * onRequestPermissionsResult calls catchPhoto instead, so the two routes deliver different
     * result codes.
     */
    private void checkPermissionCA() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_REQUEST_CAMERA);
        } else {

            reqCamera();
        }
    }

    private void checkPermissionCW() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_REQUEST_WRITE_CAMERA);
        } else {

            checkPermissionCA();
        }
    }

    /**
     * The camera is told to write the full photo into the file from getFile; CAPTURE_CAMERA then
     * reads it back from filen.
     */
    private void catchPhoto() {
        filen = getFile();
        if (filen != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            try {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filen));
                startActivityForResult(intent, CAPTURE_CAMERA);
            } catch (Exception e) {

                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), "please check your sdcard status", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Read permission is checked before write permission; each prompt's answer moves the chain on
     * in onRequestPermissionsResult.
     */
    private void checkPermissionRG() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_REQUEST_READ_GALLERY);
        } else {

            checkPermissionWG();
        }
    }

    private void checkPermissionWG() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_REQUEST_WRITE_GALLERY);
        } else {

            getPhotos();
        }
    }

    private void getPhotos() {

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, MY_REQUEST_GALLERY);

    }

    /**
     * The directory lives under external storage at Android/data/<package>/File and is created if
     * missing; null is returned when it cannot be made. The name uses the current photo count, so
     * with one photo stored the next file is temp1.jpg.
     */
    public File getFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/File");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        return new File(mediaStorageDir.getPath() + File.separator
                + "temp" + filenData.size() + ".jpg");

    }

    /**
     * Each branch that succeeds stores one file under key filenData.size(), refreshes the
     * thumbnails and sets isImage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a capture to a file, data or its extras can be null; this try keeps that logging
        // from ending the method.
        try {
            Log.i(TAG, data.getExtras().toString());
            Log.i(TAG, "requestCode=" + requestCode);
            Log.i(TAG, "resultCode=" + resultCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (requestCode) {
            case REQ_IMAGE_CAP:


                if (resultCode == Activity.RESULT_OK) {

                    try {
                        bitmap = (Bitmap) data.getExtras().get("data");
                        // The height is fixed at 800 and the width scaled by the same ratio,
                        // truncated. A bitmap 160 wide and 120 high gives a ratio of 6.666…, so a
                        // width of 1066 and a height of 800.
                        Double ratio = (double) 800 / bitmap.getHeight();
                        int newHeight = 800;
                        Double newwidth = bitmap.getWidth() * ratio;
                        int newWidth = newwidth.intValue();

                        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        File dir = getActivity().getFilesDir();
                        // Saved in the app's internal files directory as image<N>.png, where N is
                        // the photo count before the put, matching the key used two lines below.
                        filen = new File(dir, "image" + filenData.size() + ".png");
                        try {

                            OutputStream outStream = new FileOutputStream(filen);

                            // PNG is lossless, so the quality argument of 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                            outStream.flush();
                            outStream.close();
                        } catch (Exception e) {

                            Log.e(this.getClass().getSimpleName(), "Error writing bitmap", e);
                        }
                        filenData.put(filenData.size(), filen);
                        setImagePick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isImage = true;

                } else {
                    Log.i("msg", "photo not get");
                }
                break;
            case MY_REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen image is decoded, scaled and re-encoded to PNG in memory, and is
                    // then points at those bytes so the copy below writes the scaled version.
                    InputStream is = null;
                    try {

                        is = getActivity().getContentResolver().openInputStream(
                                data.getData());
                        try {
                            BufferedInputStream buffer = new BufferedInputStream(is);
                            bitmap = BitmapFactory.decodeStream(buffer);

                            Double ratio = (double) 800 / bitmap.getHeight();
                            int newHeight = 800;
                            Double newwidth = bitmap.getWidth() * ratio;
                            int newWidth = newwidth.intValue();

                            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                            byte[] dataByte = bos.toByteArray();
                            is = new ByteArrayInputStream(dataByte);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The result goes to the external file from getFile and is copied in
                        // 1024-byte chunks until read returns -1.
                        filen = getFile();
                        FileOutputStream fout = new FileOutputStream(filen);
                        byte[] b = new byte[1024];
                        int read;
                        while ((read = is.read(b)) != -1) {
                            fout.write(b, 0, read);
                        }
                        fout.close();
                        is.close();
                        isImage = true;
                        // The key is the size before insertion, so a first photo lands at 0 and a
                        // third at 2.
                        filenData.put(filenData.size(), filen);
                        setImagePick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.i("msg", "photo not get");
                }

                break;
            case CAPTURE_CAMERA:
                // The camera wrote the photo to filen (EXTRA_OUTPUT); it is read from there and
                // saved under getFilesDir as in REQ_IMAGE_CAP.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        bitmap = BitmapFactory.decodeFile(filen.getPath());
                        Double ratio = (double) 800 / bitmap.getHeight();
                        int newHeight = 800;
                        Double newwidth = bitmap.getWidth() * ratio;
                        int newWidth = newwidth.intValue();

                        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        File dir = getActivity().getFilesDir();
                        // filen is reassigned to the internal copy, which is what the thumbnails
                        // and the upload use from here on.
                        filen = new File(dir, "image" + filenData.size() + ".png");
                        try {

                            OutputStream outStream = new FileOutputStream(filen);

                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                            outStream.flush();
                            outStream.close();
                        } catch (Exception e) {

                            Log.e(this.getClass().getSimpleName(), "Error writing bitmap", e);
                        }
                        filenData.put(filenData.size(), filen);
                        setImagePick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isImage = true;
                } else {
                    Log.i("msg", "photo not get");
                }
                break;
            default:
                // Any other request code is only logged.
                if (resultCode != Activity.RESULT_OK) {
                    Log.i("msg", "photo not get");
                }
                break;
        }
    }

    /**
     * An inner FileProvider subclass with no members of its own.
     */
    public class GenericFileProvider extends FileProvider {
    }


    /**
     * Each answer moves its chain one step on: write then camera then catchPhoto for the camera,
     * read then write then getPhotos for the gallery.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case MY_REQUEST_WRITE_CAMERA:
                checkPermissionCA();
                break;

            case MY_REQUEST_CAMERA:
                catchPhoto();
                break;
            case MY_REQUEST_WRITE_GALLERY:
                getPhotos();
                break;
            case MY_REQUEST_READ_GALLERY:
                checkPermissionWG();
                break;
        }
    }

    /**
     * Fetches the shipping cities for the current customer and opens the city list once they are
     * parsed.
     */
    private void getCity() {
        try {
            pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog1.setTitleText(getString(R.string.loading_msg));
            try {
                pDialog1.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String new_url = "https://shop.example/index.php/en/appdata/cart/getcityshipping".replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString());
            AndroidNetworking.post(new_url)
                    .addBodyParameter("customer_id", db.getUser().get("customer_id").toString())
                    .addBodyParameter("email", db.getUser().get("email").toString())
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onResponse(JSONArray array) {
                            try {
                                cityMap = new HashMap<Integer, List<String>>();
                                List<String> lst;
                                cityArr = new String[array.length()];
                                // The display key is built from the stored language name; a
                                // language of "ar" reads "city_ar" from each entry.
                                for (int i = 0; i < array.length(); i++) {
                                    lst = new ArrayList<String>();
                                    lst.add(array.getJSONObject(i).getString("id"));
                                    lst.add(array.getJSONObject(i).getString("city_en"));
                                    lst.add(array.getJSONObject(i).getString("city_ar"));
                                    lst.add(array.getJSONObject(i).getString("price"));
                                    cityArr[i] = array.getJSONObject(i).getString("city_" + db.getLang().get("lang_name"));
                                    cityMap.put(i, lst);
                                }
                                // The loading dialog closes and the list opens only after every
                                // entry has been parsed.
                                pDialog1.hide();
                                ChooseCity();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            if (!isAdded()) return;
                            pDialog1.hide();
                            Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists cityArr. The tapped row's text becomes cityName, and setSellerProfile posts it right
     * away.
     */
    private void ChooseCity() {
        try {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.select_city)
                    .items(cityArr)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                            cityName = text.toString();
                            setSellerProfile();
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads every thumbnail from filenData, so keys 0 to len-1 fill imgArr slots 0 to len-1 in
     * the order the photos were added.
     */
    private void setImagePick() {
        try {

            count = 0;
            len = filenData.size();
            Log.i(TAG, "len=" + len);
            count = 0;
            while (count < len) {
                // The file's path is turned into a file URI and handed to the ImageView.
                imgArr[count].setImageURI(Uri.parse("file:///" + filenData.get(count)));
                count++;
            }

        } catch
                (Exception ex) {
            ex.printStackTrace();
        }
    }
}
