/*
 * Lets a seller edit an existing ad: it fills a form from the "advData" argument, offers brand and
 * city pick lists, collects pictures from the camera or gallery, checks the form and sends it as a
 * multipart upload. When the view is created it also asks the server whether a seller profile is
 * saved, and if the answer is "0" it posts a default one. Each picture source goes through a chain
 * of permission checks that ends in an activity launch. onActivityResult scales each picture to
 * 800 px high, saves it to a file and appends it to filenData, which feeds both the preview views
 * and the upload's img[n] parts. The progress dialog is created in checkState and reused by the
 * later requests, so checkState has to run before setSellerProfile or UplaodApi.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.item.advItem;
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

import org.json.JSONObject;

public class EditAdvFragment extends Fragment {
    public static final String TAG = "editAdvFg";
    /**
     * Codes 10, 11, 13 and 14 go to requestPermissions and come back in
     * onRequestPermissionsResult; 12, 15 and 566 go to startActivityForResult and come back in
     * onActivityResult.
     */
    public static final int MY_REQUEST_CAMERA = 10;
    public static final int MY_REQUEST_WRITE_CAMERA = 11;
    public static final int CAPTURE_CAMERA = 12;
    public static final int MY_REQUEST_READ_GALLERY = 13;
    public static final int MY_REQUEST_WRITE_GALLERY = 14;
    public static final int MY_REQUEST_GALLERY = 15;
    public static final int REQ_IMAGE_CAP = 566;
    /**
     * Most recent image file. catchPhoto sets it to the camera's output target, and
     * onActivityResult replaces it with the saved copy.
     */
    public File filen = null;
    /**
     * Form fields by index: 0 name, 1 description, 2 IMEI, 3 price, 4 brand, 5 phone, 6 seller
     * name, 7 city. checkData and UplaodApi both rely on this order.
     */
    private EditText etArr[];
    private LinearLayout brandLinear;
    private Button addAdvBtn, chooseImageBtn;
    /**
     * Created only in checkState and reused by setSellerProfile and UplaodApi.
     */
    private SweetAlertDialog pDialog;
    private String url;
    private advItem dataItem;
    private TextView barTitle;
    /**
     * Set once any image result is handled; checkData refuses to submit while it is false.
     */
    private boolean isImage;
    /**
     * Picked images keyed 0, 1, 2 and so on in arrival order, because each put uses the current
     * size as its key. The keys become img[n] upload parts and preview slots.
     */
    private SparseArray<File> filenData;
    private BottomSheetBehavior selectPhotoBehaviour;
    /**
     * Loop counters kept as fields and shared by UplaodApi and setImagePick.
     */
    private int count, len;
    private ImageView imagePick;
    private ImageView imgArr[];
    private Bitmap bitmap;
    private DBConHelper db;
    private StringRequest strReq;

    private StringRequest beSellerReq;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_adv, container, false);
        try {
            // A missing arguments bundle throws here and leaves dataItem null. The prefill block
            // below then fails on its first call, so every field stays as the layout left it.
            dataItem = getArguments().getParcelable("advData");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The title view belongs to the hosting activity's layout, not to this fragment's view.
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(R.string.ed_adv);
        functions.setTitleSize(getActivity(), barTitle);

        isImage = false;
        filenData = new SparseArray<>();
        try {
            imgArr = new ImageView[3];
            imgArr[0] = v.findViewById(R.id.imagePickEdit);
            imgArr[1] = v.findViewById(R.id.imagePickEdit1);
            imgArr[2] = v.findViewById(R.id.imagePickEdit2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db = new DBConHelper(getActivity());
        etArr = new EditText[8];
        etArr[0] = v.findViewById(R.id.productNameEdit);
        etArr[1] = v.findViewById(R.id.productDescEdit);
        etArr[2] = v.findViewById(R.id.productImeiEdit);
        etArr[3] = v.findViewById(R.id.productPriceEdit);
        etArr[4] = v.findViewById(R.id.brandEditText);
        etArr[5] = v.findViewById(R.id.sellreMobileEdit);
        etArr[6] = v.findViewById(R.id.sellreNameEdit);
        etArr[7] = v.findViewById(R.id.sellreCityEdit);
        brandLinear = v.findViewById(R.id.brandEditLinear);
        try {

            // Fields 0 to 6 are filled from the ad; the city field (7) is not prefilled here.
            etArr[0].setText(dataItem.getProduct_name());
            etArr[1].setText(dataItem.getDescription());
            etArr[2].setText(dataItem.getSku());
            etArr[3].setText(dataItem.getPrice());
            etArr[4].setText(dataItem.getBrand());

            etArr[5].setText(dataItem.getPhone_number());
            etArr[6].setText(dataItem.getSeller_name());

        } catch (Exception e) {
            e.printStackTrace();
        }
        imagePick = v.findViewById(R.id.imagePickEdit);
        try {
            chooseImageBtn = v.findViewById(R.id.chooseImageBtnEdit);
            addAdvBtn = v.findViewById(R.id.addAdvBtnEdit);

            LinearLayout llselect = v.findViewById(R.id.llselectEdit);
            // A peek height of 0 in the collapsed state keeps the photo-source sheet out of sight
            // until chooseImageBtn expands it.
            selectPhotoBehaviour = BottomSheetBehavior.from(llselect);
            selectPhotoBehaviour.setPeekHeight(0);
            selectPhotoBehaviour.setHideable(true);
            selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
            TextView dlg_camera = v.findViewById(R.id.dlg_cameraEdit);
            TextView dlg_gallery = v.findViewById(R.id.dlg_galleryEdit);


            dlg_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    // Camera path: write-storage check, then camera check, then the capture
                    // intent.
                    checkPermissionCW();

                }
            });

            dlg_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    // Gallery path: read-storage check, then write-storage check, then the picker.
                    checkPermissionRG();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            setClick();
            // Starts the seller-profile check, which also creates pDialog for the later requests.
            checkState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;

    }

    void setClick() {

        brandLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the country picker as a generic list: Brands supplies the entries, and
                // only the selected name is written to the brand field.
                Brands brands = new Brands(getActivity());
                final CountryPicker picker = CountryPicker.newInstance(getString(R.string.cnt_num));
                picker.setCountriesList(brands.getBrandList());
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
        etArr[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the brand field opens the same picker as tapping its row.
                brandLinear.performClick();
            }
        });
        chooseImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button both opens and closes the photo-source sheet.
                if (selectPhotoBehaviour.getState() != BottomSheetBehavior.STATE_EXPANDED)
                    selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                else selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        etArr[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showCityDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        addAdvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload runs only when every field is filled, the IMEI has 15 characters and
                // an image was picked.
                if (checkData())
                    UplaodApi();
            }
        });
    }

    private void showCityDialog() {
        try {
            // Each city string fills the name, code and dial code of a Country with no flag. The
            // code written on selection is therefore the city name itself.
            List<Country> countries = new ArrayList<>();
            final CountryPicker picker = CountryPicker.newInstance(getString(R.string.chs_city));
            String citys[] = this.getResources().getStringArray(R.array.citys_array);
            for (String s : citys) {
                countries.add(new Country(s, s, s, 0));
            }
            picker.setCountriesList(countries);
            picker.setListener(new CountryPickerListener() {
                @Override
                public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                    Log.i("Code", code);
                    Log.i("Code", dialCode);
                    etArr[7].setText(code);
                    picker.dismiss();
                }
            });
            picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void checkState() {
        try {
            // String.replace swaps every "en" in the literal, and here that is only the language
            // path segment: a lang_name of "de" turns /en/ into /de/. The seller id is appended
            // after the replace, so it is left untouched.
            strReq = new StringRequest(Request.Method.POST,
                    "https://shop.example/index.php/en/appdata/index/checksaveprofile".replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()) +
                    "?sellerId=" + db.getUser().get("customer_id"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    pDialog.hide();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only the exact string "0" in "in" triggers saving a default profile. Any
                        // other value does nothing more, and a reply without "in" throws and is
                        // caught.
                        if (jsonObject.getString("in").equals("0")) setSellerProfile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    pDialog.hide();
                    Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                }
            });
            // The dialog is built after the request but before queueing, so it exists by the time
            // either callback calls hide().
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getString(R.string.loading_msg));
            try {
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, "CHECH_ACESS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setSellerProfile() {
        try {
            // The store name is the user's username, the country is fixed, and the remaining
            // profile fields are sent empty. All values are placed into the query string as they
            // are.
            beSellerReq = new StringRequest(Request.Method.POST,
                    "https://shop.example/index.php/en/appdata/index/saveprofile".replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString())
                    + "?seller_id=" + db.getUser().get("customer_id")
                    + "&store_name=" + db.getUser().get("username") +
                    "&state=&country=jordan" +
                    "&contact=" + "" +
                    "&description=" + "" +
                    "&twitter_id=&facebook_id=&google_id=&linked_id="
                    , new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // The reply body is ignored; only the dialog is closed.
                    pDialog.hide();


                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    pDialog.hide();
                    Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                }
            });
            pDialog.show();
            AppSingleton.getInstance(getActivity()).addToRequestQueue(beSellerReq, "SAVE_BE");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean checkData() {
        // Stops at the first empty field in etArr order and marks only that one.
        for (EditText et : etArr) {
            if (et.getText().toString().equals("")) {
                et.setError(getString(R.string.pls_fld));
                return false;
            }
        }
        // This is a length check only: any 15 characters pass, e.g. "123456789012345", while a
        // 14-character value is rejected.
        if (etArr[2].getText().toString().length() != 15) {
            etArr[2].setError(getString(R.string.err_imei));
            return false;
        }
        if (!isImage) {
            Toast.makeText(getActivity(), R.string.err_img, Toast.LENGTH_LONG).show();
        }
        // Reached only with every field valid, so the result depends solely on whether an image
        // was picked.
        return isImage;
    }

    void UplaodApi() {
        try {
            Map<String, File> map = new HashMap<String, File>();
            // Keys of filenData run from 0 to size-1, so three images give the parts img[0],
            // img[1] and img[2].
            for (count = 0; count < filenData.size(); count++) {
                map.put("img[" + count + "]", filenData.get(count));
            }
            pDialog.show();
            // Unlike the profile requests, this URL keeps its /en/ segment whatever the language
            // setting is.
            AndroidNetworking.upload("https://shop.example/index.php/en/appdata/index/editpost")

                    .addMultipartParameter("sellerId", db.getUser().get("customer_id").toString())
                    .addMultipartParameter("name", etArr[0].getText().toString())
                    .addMultipartParameter("description", etArr[1].getText().toString())
                    .addMultipartParameter("imei", etArr[2].getText().toString())
                    .addMultipartParameter("price", etArr[3].getText().toString())
                    .addMultipartParameter("brand", etArr[4].getText().toString())
                    .addMultipartParameter("phone_number", etArr[5].getText().toString())
                    .addMultipartParameter("seller_name", etArr[6].getText().toString())
                    .addMultipartParameter("city", etArr[7].getText().toString())
                    .addMultipartFile(map)
                    .setTag("uploadTest")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        // Progress is only logged; the dialog shows no percentage.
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
                                // msg.in == 1 counts as success and leads to the ad list.
                                if (new JSONObject(response).getJSONObject("msg").getInt("in") == 1) {
                                    Toast.makeText(getActivity(), R.string.msg, Toast.LENGTH_LONG).show();
                                    // On success the form is replaced by the user's ad list, and
                                    // the transaction is added to the back stack.
                                    Fragment fg = new MyAdvFragment();
                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.fragment_cont, fg);
                                    transaction.addToBackStack("AddAdvFragment112");
                                    transaction.commit();

                                } else {
                                    // Any other status shows the server's msg.msg text.
                                    JSONObject jsonObject = new JSONObject(response);
                                    jsonObject = jsonObject.getJSONObject("msg");
                                    Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Failures only close the dialog and log details; the user sees no
                            // message.
                            pDialog.hide();
                            Log.i("TTTTTTT", String.valueOf(anError.getErrorBody()));
                            Log.i("TTTTTTT", String.valueOf(anError.getErrorCode()));
                            Log.i("TTTTTTT", String.valueOf(anError.getErrorDetail()));
                            Log.i("TTTTTTT", String.valueOf(anError.getResponse()));
                            Log.i("TTTTTTT", String.valueOf(anError.getMessage()));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Capture without EXTRA_OUTPUT, so the camera app returns only a small bitmap in the "data"
     * extra, which is handled under REQ_IMAGE_CAP. If no app can handle the intent, nothing
     * happens.
     */
    void reqCamera() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, REQ_IMAGE_CAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached when write-storage is already granted or its request has returned. If camera
     * permission is already held, the thumbnail path runs through reqCamera. After a fresh
     * request, onRequestPermissionsResult calls catchPhoto instead, which captures a full-size
     * picture to a file.
     */
    private void checkPermissionCA() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    MY_REQUEST_CAMERA);
        } else {
            reqCamera();
            // Permission has already been granted
        }
    }

    private void checkPermissionCW() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_REQUEST_WRITE_CAMERA);
        } else {
            checkPermissionCA();
            // Permission has already been granted
        }
    }

    private void catchPhoto() {
        // The camera writes straight to filen, which onActivityResult reads back under
        // CAPTURE_CAMERA. A null from getFile means the folder could not be created.
        filen = getFile();
        if (filen != null) {
            Intent i = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filen));
                startActivityForResult(i, CAPTURE_CAMERA);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), "please check your sdcard status", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkPermissionRG() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_REQUEST_READ_GALLERY);
        } else {
            checkPermissionWG();
            // Permission has already been granted
        }
    }

    private void checkPermissionWG() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_REQUEST_WRITE_GALLERY);
        } else {
            getPhotos();
            // Permission has already been granted
        }
    }

    private void getPhotos() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, MY_REQUEST_GALLERY);
    }

    public File getFile() {
        // The folder sits under the app's path in external storage. The method returns null only
        // if the folder is missing and cannot be created.
        File folder = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/"
                + getActivity().getPackageName()
                + "/File");
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return null;
            }
        }
        // The name includes the image count: with two images stored, the next file is temp2.jpg,
        // so earlier files are not overwritten.
        return new File(folder.getPath() + File.separator + "temp"+filenData.size()+".jpg");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logging is wrapped because data or its extras can be null, e.g. after a capture written
        // to EXTRA_OUTPUT. A failure here only skips the log.
        try {
            Log.i(TAG, data.getExtras().toString());
            Log.i(TAG, "requestCode=" + requestCode);
            Log.i(TAG, "resultCode=" + resultCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancelled or failed results leave filenData and isImage unchanged.
        if (resultCode != Activity.RESULT_OK) {
            Log.i("msg", "photo not get");
            return;
        }
        switch (requestCode) {
            case CAPTURE_CAMERA:
                try {
                    bitmap = BitmapFactory.decodeFile(filen.getPath());
                    // Scales to 800 px high while keeping the aspect ratio. A 1200x1600 photo
                    // gives d = 0.5 and a width of 600; smaller pictures are enlarged.
                    Double d = (double) 800 / bitmap.getHeight();
                    bitmap = Bitmap.createScaledBitmap(
                            bitmap, Double.valueOf(d * bitmap.getWidth()).intValue(), 800, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    File filesDir = getActivity().getFilesDir();
                    // The scaled bitmap is saved as image<N>.png in internal storage and replaces
                    // filen, so the scaled copy is uploaded rather than the camera's original.
                    filen = new File(filesDir, "image"+filenData.size()+".png");

                    OutputStream os;
                    try {
                        os = new FileOutputStream(filen);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.flush();
                        os.close();
                    } catch (Exception e) {
                        Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
                    }
                    // Appends under the next free key, then redraws all previews.
                    filenData.put(filenData.size(), filen);
                    setImagePick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set after both try blocks, so it becomes true even when decoding or writing
                // threw.
                isImage = true;
                break;
            case MY_REQUEST_GALLERY:
                try {
                    InputStream is = getActivity().getContentResolver().openInputStream(data.getData());
                    try {
                        // The scaled PNG bytes replace the content stream. If decoding or scaling
                        // throws, is still refers to the original content, and that is copied
                        // unchanged.
                        bitmap = BitmapFactory.decodeStream(new BufferedInputStream(is));
                        Double d = (double) 800 / bitmap.getHeight();
                        bitmap = Bitmap.createScaledBitmap(bitmap, Double.valueOf(d * bitmap.getWidth()).intValue(), 800, true);
                        ByteArrayOutputStream streamBmp = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument of 0 does not change the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 0, streamBmp);
                        byte[] b = streamBmp.toByteArray();
                        is = new ByteArrayInputStream(b);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The bytes are copied into an external-storage file in 1 KB chunks. isImage
                    // and filenData change only if the copy completes.
                    filen = getFile();
                    FileOutputStream out = new FileOutputStream(filen);
                    byte buffer[] = new byte[1024];
                    int readCount;
                    while ((readCount = is.read(buffer)) != -1)
                        out.write(buffer, 0, readCount);
                    out.close();
                    is.close();
                    isImage = true;
                    filenData.put(filenData.size(), filen);
                    setImagePick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case REQ_IMAGE_CAP:
                try {
                    // Without EXTRA_OUTPUT the camera returns a small thumbnail in the "data"
                    // extra, which is enlarged to 800 px high: 160x120 gives d ≈ 6.67 and becomes
                    // 1066x800.
                    bitmap = (Bitmap) data.getExtras().get("data");
                    Double d = (double) 800 / bitmap.getHeight();
                    bitmap = Bitmap.createScaledBitmap(bitmap, Double.valueOf(d * bitmap.getWidth()).intValue(), 800, true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    File filesDir = getActivity().getFilesDir();
                    filen = new File(filesDir, "image"+filenData.size()+".png");

                    OutputStream os;
                    try {
                        os = new FileOutputStream(filen);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.flush();
                        os.close();
                    } catch (Exception e) {
                        Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
                    }
                    filenData.put(filenData.size(), filen);
                    setImagePick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isImage = true;
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Each case moves to the next step of its chain. grantResults is not read, so the step
        // runs whether or not the permission was granted.
        switch (requestCode) {
            case MY_REQUEST_CAMERA:
                catchPhoto();
                break;
            case MY_REQUEST_WRITE_CAMERA:
                checkPermissionCA();
                break;
            case MY_REQUEST_WRITE_GALLERY:
                getPhotos();
                break;
            case MY_REQUEST_READ_GALLERY:
                checkPermissionWG();
                break;
        }
    }

    private void setImagePick() {
        try {
            // Redraws every preview from filenData. Only three views exist, so with a fourth image
            // the loop throws at imgArr[3] after setting the first three, and the catch below ends
            // it.
            count = 0;
            len = filenData.size();
            Log.i(TAG, "len=" + len);
            for (count = 0; count < len; count++) {
                imgArr[count].setImageURI(Uri.parse("file:///" + filenData.get(count)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty inner subclass; all its behaviour comes from the support library's FileProvider.
     */
    public class GenericFileProvider extends FileProvider {
    }
}
