/*
 * Static helpers for the app. They resize a title's text style, run a flow to buy and redeem a
 * six-digit bid code over HTTP, open the phone dialer, format relative times, and read and write
 * typed values in the private "mypref" SharedPreferences file. Buying goes wantToBuyCode →
 * buyCodeApi, which posts an order, marks the cart as a code cart and shows CartFragment.
 * Redeeming goes EnterCode → CheckCode, which posts the typed code and stores it under "codeKey"
 * when the server accepts it. Both requests use the AppSingleton queue and hide their progress
 * dialog in both the success and the error callback.
 */
package competition.action.optimalsolutionjo.com.competitionaction.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.CartFragment;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class functions {

    public static final String TAG = "Fun";

    public functions() {

    }

    /**
     * Picks the Small text appearance for titles longer than ten characters and Large otherwise.
     * For example, "Gold Watch 2" (12 characters) gets Small and "Ring" gets Large.
     */
    public static final void setTitleSize(Context context, TextView titleAtuction) {

        String str = titleAtuction.getText().toString();
        // Splitting on the empty pattern yields about one element per character, so the length of
        // bits stands in for the title's length.
        String[] bits = str.split("");

        if (bits.length > 10) {
            // Before API 23 only the deprecated overload that takes a Context exists, so the API
            // level picks which setTextAppearance call is used.
            if (Build.VERSION.SDK_INT < 23) {
                titleAtuction.setTextAppearance(context, R.style.TextAppearance_AppCompat_Small);
            } else {
                titleAtuction.setTextAppearance(R.style.TextAppearance_AppCompat_Small);

            }
        } else {
            if (Build.VERSION.SDK_INT < 23) {
                titleAtuction.setTextAppearance(context, R.style.TextAppearance_AppCompat_Large);
            } else {
                titleAtuction.setTextAppearance(R.style.TextAppearance_AppCompat_Large);

            }
        }

    }


    /**
     * Warns the user that they have no code and offers to buy one; only the confirm button goes on
     * to buyCodeApi, while cancel just dismisses the dialog.
     */
    public static final void wantToBuyCode(final Context context) {
        final boolean[] isYes = {false};
        final DBConHelper db = new DBConHelper(context);
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.dnt_have))
                .setContentText(context.getString(R.string.need_code))
                .setConfirmText(context.getString(R.string.by_nw))
                .setCancelText(context.getString(R.string.no))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // The dialog is dismissed before the request starts, so only the progress
                        // dialog from buyCodeApi stays on screen.
                        buyCodeApi(context, db);
                    }
                });
        dialog.show();
    }

    /**
     * Posts an order-code request for the user id stored under "idKey", then opens the cart. The
     * context must be a FragmentActivity, because the success callback casts it to get the
     * fragment manager. Any exception while building the request is printed and swallowed, so no
     * request is sent and no message is shown.
     */
    public static final void buyCodeApi(final Context context, DBConHelper db) {
        try {
            new DBConHelper(context);
            final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(context.getString(R.string.loading_msg));
            try {
                // Showing can fail, for example when the activity's window is gone; that failure
                // is printed and the request is still sent.
                pDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The "en" segment of the URL is swapped for the current app language
            String urlOrderCode = "https://auction.example/index.php/en/appdata/index/ordercode".replace("en", new DBConHelper(context).getLang().get("lang_name").toString());
            // The id comes from preferences, so when saveUserId has never run an empty value is
            // sent.
            urlOrderCode = urlOrderCode + "?castomer_id=" + getUserId(context);
            Log.i("REQCODE", urlOrderCode);
            StringRequest sr = new StringRequest(Request.Method.POST, urlOrderCode, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The cart is opened whether or not the body parses as JSON; the parsed
                    // "product" value is only logged.
                    pDialog.hide();
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        Log.i("REQCODE", jsonObject.getString("product"));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt("isCheckout", 0);
                    // Sets the "isCodeCart" flag before the cart is shown, so CartFragment can
                    // read it through isCodeCart when it starts.
                    saveCodeCart(context, true);
                    CartFragment cartFragment = new CartFragment();
                    cartFragment.setArguments(bundle);

                    FragmentManager fragmentManager = ((FragmentActivity) context)
                            .getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    // Replaces whatever is in the fragment_cont container; addToBackStack lets the
                    // back button return to the previous screen.
                    fragmentTransaction.replace(R.id.fragment_cont, cartFragment);
                    fragmentTransaction.addToBackStack("CARTFRAG6");
                    fragmentTransaction.commit();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.hide();
                    Toast.makeText(context, context.getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                }
            });
            // The tag groups this request in the shared queue, so it can be cancelled together
            // with others that carry the same tag.
            AppSingleton.getInstance(context).addToRequestQueue(sr, "SET_AUC_BID_CODE");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Asks for a numeric code of exactly six characters; the dialog accepts input only within that
     * range and then hands the text to CheckCode.
     */
    public static final void EnterCode(final Context context) {
        new DBConHelper(context);
        new MaterialDialog.Builder(context)
                .content(context.getString(R.string.req_bid))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .inputRange(6, 6)

                .contentColor(ContextCompat.getColor(context, R.color.black))

                .input("code", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        CheckCode(context, input.toString());
                    }
                }).show();

    }


    /**
     * Posts the typed code together with the customer id from DBConHelper's user record, and
     * reports the server's verdict in a toast. Unlike buyCodeApi, the id here does not come from
     * preferences.
     */
    public static final void CheckCode(final Context context, final String codeText) {
        try {
            final DBConHelper db = new DBConHelper(context);
            final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(context.getString(R.string.loading_msg));
            try {
                pDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String urlGetCode = "https://auction.example/index.php/en/appdata/index/getcode".replace("en", new DBConHelper(context).getLang().get("lang_name").toString());
            // The code is appended to the query string as typed, with no encoding; EnterCode
            // limits it to six numeric characters.
            final String urlCheckCode = urlGetCode + "?castomer_id=" + db.getUser().get("customer_id") + "&code=" + codeText;
            StringRequest sr = new StringRequest(Request.Method.POST, urlCheckCode, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    pDialog.hide();
                    try {
                        Log.i("REQCODEE", response);
                        JSONObject jsonObject = new JSONObject(response);
                        Log.i("REQCODEE", String.valueOf(jsonObject.getInt("product")));
                        Log.i("REQCODEE", codeText);
                        Toast toast;
                        // A "product" of 0 means the code was rejected; any other number is taken
                        // as accepted. If the body is not JSON or lacks "product", the exception
                        // is printed and no toast appears.
                        if (jsonObject.getInt("product") == 0) {
                            toast = Toast.makeText(context, R.string.worng_code_msg, Toast.LENGTH_LONG);

                        } else {
                            // Only accepted codes are saved, so getSavedCode returns either an
                            // empty string or a code the server confirmed.
                            functions.saveCode(context, codeText);
                            toast = Toast.makeText(context, R.string.correct_code, Toast.LENGTH_LONG);
                        }
                        toast.show();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.hide();
                    Toast.makeText(context, context.getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                }
            });
            AppSingleton.getInstance(context).addToRequestQueue(sr, "SET_AUC_BID_GETCODE");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns the stored code, or an empty string when none has been saved or reading the
     * preferences throws.
     */
    public static final String getSavedCode(Context context) {
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            String code = "";
            if (sharedPreferences.contains("codeKey")) {
                code = sharedPreferences.getString("codeKey", "");
            }
            return code;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * commit() writes synchronously on the calling thread, so the value is on disk before the
     * method returns.
     */
    public static final void saveCode(Context context, String code) {
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("codeKey", code);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Stores the user id that buyCodeApi sends as castomer_id.
     */
    public static final void saveUserId(Context context, String userId) {
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("idKey", userId);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the id saved by saveUserId, or an empty string when it is absent or reading fails.
     */
    public static final String getUserId(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            String userId = "";
            if (sharedPreferences.contains("idKey")) {
                userId = sharedPreferences.getString("idKey", "");
            }
            return userId;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the position of the first element equal to str. It returns 0 both for a match at
     * index 0 and for no match at all. A null element throws inside the loop, and that exception
     * is caught, so 0 is returned there too.
     */
    public static final int getIndex(String[] array, String str) {
        try {
            int j = 0;
            for (String s : array) {
                if (s.equals(str))
                    return j;
                j++;
            }

            return 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }


    /**
     * Opens the dialer with the number filled in. The context must be an Activity, because when
     * permission is missing the code casts it in order to request permission.
     */
    public static final void sendCall(Context context, String phone) {
        try {
            Log.i("sendCall", phone);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // When CALL_PHONE is not granted, the code requests it with request code 5462 and
            // returns without dialing, so the user has to trigger the call again after granting
            // it. The result goes to the activity's permission callback.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.CALL_PHONE},
                        5462);
                return;
            }
            try {

                context.startActivity(intent);
            } catch (SecurityException ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns false when the "isComp" flag was never saved or reading fails.
     */
    public static final boolean isComp(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            boolean isComp = false;
            if (sharedPreferences.contains("isComp")) {
                isComp = sharedPreferences.getBoolean("isComp", false);
            }
            return isComp;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the flag that isComp reads.
     */
    public static final void saveComp(Context context, Boolean isComp) {
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isComp", isComp);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Stores the category id that getCatId returns.
     */
    public static final void saveCatId(Context context, String catId) {
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("catId", catId);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Returns "0" when no tab title is stored or reading fails.
     */
    public static final String getTabTitle(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            String title = "0";
            if (sharedPreferences.contains("TabTitle")) {
                title = sharedPreferences.getString("TabTitle", "0");
            }
            return title;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "0";
        }
    }

    /**
     * Writes the value that getTabTitle reads.
     */
    public static final void saveTabTitle(Context context, String tabTitle) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("TabTitle", tabTitle);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns "0" when no category id is stored, matching the default used by getTabTitle and
     * getFaceId.
     */
    public static final String getCatId(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            String catId = "0";
            if (sharedPreferences.contains("catId")) {
                catId = sharedPreferences.getString("catId", "0");
            }
            return catId;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "0";
        }
    }

    /**
     * Stores the id under "FaceId"; getFaceId reads it back.
     */
    public static final void saveFaceId(Context context, String id) {
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("FaceId", id);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns "0" when no id is stored or reading fails.
     */
    public static final String getFaceId(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            String faceId = "0";
            if (sharedPreferences.contains("FaceId")) {
                faceId = sharedPreferences.getString("FaceId", "0");
            }
            return faceId;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "0";
        }
    }


    /**
     * Returns false unless saveWallet has stored true.
     */
    public static final boolean isWallet(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            boolean isWallet = false;
            if (sharedPreferences.contains("isWallet")) {
                isWallet = sharedPreferences.getBoolean("isWallet", false);
            }
            return isWallet;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the flag that isWallet reads.
     */
    public static final void saveWallet(Context context, Boolean isWallet) {
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isWallet", isWallet);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Returns false unless saveNotification has stored true.
     */
    public static final boolean isNotification(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            boolean isNotification = false;
            if (sharedPreferences.contains("isNotification")) {
                isNotification = sharedPreferences.getBoolean("isNotification", false);
            }
            return isNotification;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the flag that isNotification reads.
     */
    public static final void saveNotification(Context context, Boolean isNotification) {
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isNotification", isNotification);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Returns false unless saveAuctionCode has stored true.
     */
    public static final boolean isAuctionCode(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            boolean isAuctionCode = false;
            if (sharedPreferences.contains("isAuctionCode")) {
                isAuctionCode = sharedPreferences.getBoolean("isAuctionCode", false);
            }
            return isAuctionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the flag that isAuctionCode reads.
     */
    public static final void saveAuctionCode(Context context, Boolean isAuctionCode) {
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isAuctionCode", isAuctionCode);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into text relative to now, read in the device's time
     * zone. For example, a time 90 minutes in the past gives "1 hour ago" in English. A null or
     * unparseable input is caught and returns an empty string.
     */
    public static final String getTimeAgo(String date) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            long time = simpleDateFormat.parse(date).getTime();
            long now = System.currentTimeMillis();
            // With minute resolution, differences under one minute are reported as "0 minutes ago"
            // instead of in seconds.
            CharSequence ago =
                    DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS);
            return ago.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }


    /**
     * Returns an empty string when no type is stored; the "0" default inside the branch is used
     * only if the key exists but reading it yields no value.
     */
    public static final String getMessageType(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            String messageType = "";
            if (sharedPreferences.contains("MessageType")) {
                messageType = sharedPreferences.getString("MessageType", "0");
            }
            return messageType;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Writes the value that getMessageType reads.
     */
    public static final void saveMessageType(Context context, String messageType) {
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("MessageType", messageType);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern as getMessageType: an empty string is returned when the key is absent or
     * reading fails.
     */
    public static final String getMessageTypeId(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            String messageTypeId = "";
            if (sharedPreferences.contains("MessageTypeId")) {
                messageTypeId = sharedPreferences.getString("MessageTypeId", "0");
            }
            return messageTypeId;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * buyCodeApi sets this to true before it opens the cart, and isCodeCart reads it back.
     */
    public static final void saveCodeCart(Context context,boolean isCart) {
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isCodeCart", isCart);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false when the flag was never saved or reading fails.
     */
    public static final boolean isCodeCart(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            boolean isCart = false;
            if (sharedPreferences.contains("isCodeCart")) {
                isCart = sharedPreferences.getBoolean("isCodeCart", false);
            }
            return isCart;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the value that getMessageTypeId reads.
     */
    public static final void saveMessageTypeId(Context context, String id) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("MessageTypeId", id);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
