/*
 * Runs the app's main screen: a navigation drawer and toolbar around one fragment container, whose
 * content is swapped by drawer items, toolbar buttons and the extras the activity was launched
 * with. onCreate first applies the stored language, or stores the device language on first run,
 * before inflating the layout. It then installs the home fragment as the root screen and wires the
 * drawer, and ntfDetect routes any notification payload to a matching fragment or shows a product
 * advertisement dialog. onCreateOptionsMenu binds the toolbar and drawer-header views and their
 * click handlers, and fetches the cart count over Volley when a user is stored. Login state is
 * read from db.getUser() each time it is needed: an empty map means nobody is signed in, and the
 * guarded screens then show a sign-in toast or open LoginActivity.
 */
package competition.action.optimalsolutionjo.com.competitionaction;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;

import competition.action.optimalsolutionjo.com.competitionaction.fragments.AboutUsFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.AddAdvFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.AuctionFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.CartFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.CategoriesFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.CompetitionsFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.FollowFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.HomeFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.ItemReviewFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.NewsListFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.OffersFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.ProfileFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.SearchFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.SettingFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.SurveyFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.WishFragment;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.CustomAdvertisementDialog;
import competition.action.optimalsolutionjo.com.competitionaction.utils.CustomAdvertisementDialogCallback;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drawer listener, so every drawer tap arrives in onNavigationItemSelected and
 * ends with the drawer closing.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private Intent mainActivity;
    public static final String TAG="SLID";
    private Intent loginIntent;
    /**
     * Back-press state at the root screen: 0 until the first back press shows the exit toast, then
     * 1, so the next root back press leaves the activity. It is only reset in onCreate, so after
     * one toast every later root back press exits at once.
     */
    private int exInt;
    private TextView userName;
    private TextView userEmail;
    private TextView cartCount;
    /**
     * The "/en/" segment in this URL is replaced with the stored language in getCartCount.
     */
    private String getCartURL = "https://action-mobile.example/index.php/en/appdata/cart/getcart/";

    /**
     * Progress dialog built in onCreate; getCartCount hides it once a cart response has been
     * parsed as JSON.
     */
    private SweetAlertDialog pDialog;
    private String url;
    /**
     * Holds the most recent cart-count request, rebuilt on each getCartCount call.
     */
    private StringRequest strReq;
    private DBConHelper db;
    /**
     * Read from the launch extras in ntfDetect; a non-empty value opens the advertisement dialog,
     * and its callback parses the value as an int item id.
     */
    private String product_id;
    /**
     * Image reference from the same launch extras, handed to the advertisement dialog to load.
     */
    private String product_image;
    private RelativeLayout cartRoot;
    private ImageButton cartBtn;
    private ImageButton serBtn;
    private EditText serEText;
    private ImageButton wishBtn;
    private TableLayout prfTable;
    private ImageView imageCarCountBack;
    /**
     * Tag attached to every request this activity puts on the AppSingleton queue.
     */
    private final static String REQUEST_TAG = "MAINREQ";
    Toolbar toolbar = null;
    NavigationView navigationView = null;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // The getLang result is used as a map: it is logged here, tested with isEmpty and read with
       // get("lang_name") below.
       db=new DBConHelper(this);
        Log.i(TAG,db.getLang().toString());
        // Sets up the AndroidNetworking library with the application context, which lives longer
        // than this activity.
        AndroidNetworking.initialize(getApplicationContext());
        db = new DBConHelper(this);
        // First run, with no language stored: save the device default language under "lang_name".
        // For example, a device set to French stores "fr", and the next launch takes the else
        // branch and applies it.
        if (db.getLang().isEmpty()) {
            List keyList = new ArrayList<>();
            List valueList = new ArrayList<>();
            keyList.add("lang_name");
            valueList.add(Locale.getDefault().getLanguage());
            db.insertLang(this.toMap(keyList, valueList));
        } else {
            //change the localization
            Resources resources = getApplicationContext().getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            android.content.res.Configuration config = resources.getConfiguration();
            // The stored name is lower-cased before use, so a stored "AR" becomes the locale "ar".
            config.setLocale(new Locale(db.getLang().get("lang_name").toString().toLowerCase()));
            resources.updateConfiguration(config, dm);
        }
        // A new activity instance starts with no exit prompt shown.
        exInt=0;
        setContentView(R.layout.activity_main);
        db = new DBConHelper(this);
        // Logs the current Firebase instance token; the value may be null before registration
        // finishes, so it is concatenated with "" instead of passed directly.
        Log.i("token", "" + FirebaseInstanceId.getInstance().getToken());
        // The home fragment is committed without addToBackStack, so it is the root screen: with
        // only it showing, the back-stack count is 0, which onBackPressed relies on for the exit
        // prompt.
        Fragment fragment = new HomeFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_cont, fragment);
        fragmentTransaction.commit();
        // Progress dialog with a fixed bar colour and the localized loading title.
        pDialog = new SweetAlertDialog(getApplicationContext(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's hamburger icon to the drawer, and syncState makes the
        // icon match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The log-out item also serves as the log-in entry, so its title is set here from whether
        // a user is stored.
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_log_out);
        try {
            if (db.getUser().isEmpty()) {
                menuItem.setTitle(R.string.slid_log_in);
                // With nobody signed in, the Auction item is hidden and the stored Facebook id is
                // reset to "0", the marker onCreateOptionsMenu reads as "no profile picture". Any
                // exception from the lookups is only printed, and the menu keeps its layout
                // defaults.
                navigationView.getMenu().findItem(R.id.nav_Auction).setVisible(false);
                functions.saveFaceId(this,"0");
            } else {
                menuItem.setTitle(R.string.slid_log_out);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs after the home fragment is committed, so a notification screen replaces it on the
        // back stack and Back returns to home.
        ntfDetect();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // A count of 0 means only the root home fragment is showing, because every other
            // screen in this class is added with addToBackStack.
            if(getSupportFragmentManager().getBackStackEntryCount() == 0){
            if(exInt==0){
                exInt=1;
                // First root back press: show the exit hint and consume the event; the next root
                // press falls through to super and finishes the activity.
                Toast.makeText(this,R.string.exit_msg, Toast.LENGTH_LONG).show();
                return;
            }
            super.onBackPressed();
            }else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        userName=findViewById(R.id.username);
        userEmail=findViewById(R.id.email);
        cartCount=findViewById(R.id.cart_count);
        cartRoot=findViewById(R.id.cart_root);
        cartBtn=findViewById(R.id.cart_btn);
        serBtn=findViewById(R.id.serBtn);
        serEText=findViewById(R.id.serEText) ;
        wishBtn=findViewById(R.id.wishBtn);
        imageCarCountBack=findViewById(R.id.imageCarCountBack);
        // Lets the keyboard's Done action trigger the same search as the search button.
        serEText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // "Done" on the keyboard triggers the same search as the button. Returning false
                // lets the default editor handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    serBtn.performClick();
                }
                return false;
            }
        });
        serBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Only an exactly empty field is rejected; text such as a single space still
                    // opens a search.
                    if(serEText.getText().toString().equals("")){
                        Toast toast=Toast.makeText(getApplicationContext(),getString(R.string.ser_text_msg), Toast.LENGTH_LONG);
                        toast.show();
                    }else {
                        // The query goes to SearchFragment under "serText", and the field is
                        // cleared before the fragment is shown.
                        Bundle bundle = new Bundle();
                        bundle.putString("serText",serEText.getText().toString());
                        serEText.setText("");
                        SearchFragment searchFragment = new SearchFragment();
                        searchFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_cont, searchFragment);
                        fragmentTransaction.addToBackStack("backStack1");
                        fragmentTransaction.commit();
                    }
            }
        });
        cartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart screen needs a stored user; without one, a short sign-in toast is shown
                // and nothing is pushed.
                if(db.getUser().isEmpty()){
                    Toast toast=Toast.makeText(getApplicationContext(),getString(R.string.sign_in_msg), Toast.LENGTH_SHORT);
                    toast.show();
                }else {
                    CartFragment cartFragment = new CartFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_cont, cartFragment);
                    fragmentTransaction.addToBackStack("backStack2");
                    fragmentTransaction.commit();
                }
            }
        });
        // The wish-list button follows the same sign-in rule as the cart button.
        wishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(db.getUser().isEmpty()){
                    Toast toast=Toast.makeText(getApplicationContext(),getString(R.string.sign_in_msg), Toast.LENGTH_SHORT);
                    toast.show();
                }else {
                    WishFragment wishFragment = new WishFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_cont, wishFragment);
                    fragmentTransaction.addToBackStack("backStack3");
                    fragmentTransaction.commit();
                }
            }
        });
        // Tapping the cart badge area opens the same cart screen as the cart button, under its own
        // back-stack name.
        cartRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(db.getUser().isEmpty()){
                    Toast toast=Toast.makeText(getApplicationContext(),getString(R.string.sign_in_msg), Toast.LENGTH_SHORT);
                    toast.show();
                }else {
                    CartFragment cartFragment = new CartFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_cont, cartFragment);
                    fragmentTransaction.addToBackStack("backStack4");
                    fragmentTransaction.commit();
                }
            }
        });
        // Badge visibility follows whatever text cartCount holds when the menu is built. "0" hides
        // just the number; any other text shows both the number and its background image.
        // getCartCount may later overwrite the number.
        if(cartCount.getText().toString().equals("0")){
            cartCount.setVisibility(View.INVISIBLE);
        }else {
            cartCount.setVisibility(View.VISIBLE);
            imageCarCountBack.setVisibility(View.VISIBLE);
        }
        // The cart request needs customer_id and email from the stored user, so it is only sent
        // when a user exists.
        if(!db.getUser().isEmpty()) {
            getCartCount();
        }
        if(!db.getUser().isEmpty()){
            // Header name and email come straight from the stored user map's "username" and
            // "email" entries.
            userName.setText(db.getUser().get("username").toString());
            userEmail.setText(db.getUser().get("email").toString());
        }
        try {
            // Loads the Facebook Graph profile picture for the stored Facebook id into the round
            // header image. "0" is the signed-out marker, so no image is requested. Any exception
            // here is printed and the header keeps its default image.
            CircleImageView profile_image=findViewById(R.id.profile_image);
            Log.i("functions.getFaceId",functions.getFaceId(this));
            if (!functions.getFaceId(this).equals("0")){
                Glide.with(this)
                        .load("http://graph.facebook.com/"+functions.getFaceId(this)+"/picture?type=large")
                        .into(profile_image);
           }
        }catch (Exception e){
            e.printStackTrace();
        }
        prfTable=findViewById(R.id.profileTable);
        // Tapping the header profile area opens the profile for a stored user, or LoginActivity
        // otherwise.
        prfTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!db.getUser().isEmpty()){
                    ProfileFragment profileFragment = new ProfileFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_cont, profileFragment);
                    fragmentTransaction.addToBackStack("profileFg");
                    fragmentTransaction.commit();
                }else {
                    loginIntent=new Intent(MainActivity.this,LoginActivity.class);
                    startActivity( loginIntent);
                }
            }
        });
        // Returning false tells Android not to display the inflated options menu. The method is
        // still used to bind the toolbar and header views above.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            Fragment fragment = new HomeFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_cont, fragment);
            fragmentTransaction.addToBackStack("HOME");
            fragmentTransaction.commit();
        } else if (id == R.id.nav_offers) {
            Fragment fragment = new OffersFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_cont, fragment);
            fragmentTransaction.addToBackStack("OFFER");
            fragmentTransaction.commit();
        }  else if (id == R.id.nav_categories) {
            Fragment fragment = new CategoriesFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_cont, fragment);
            fragmentTransaction.addToBackStack("CATIGORI");
            fragmentTransaction.commit();
        } else if (id == R.id.nav_competitions) {
            // Competitions need a stored user; otherwise LoginActivity is opened and no fragment
            // is pushed.
            Log.i(TAG,db.getUser().toString());
           if (!db.getUser().isEmpty()) {
                Fragment fragment = new CompetitionsFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont, fragment);
                fragmentTransaction.addToBackStack("COMP");
                fragmentTransaction.commit();
            }else {
            loginIntent=new Intent(MainActivity.this,LoginActivity.class);
            startActivity( loginIntent);
          }
        }  else if(id==R.id.nav_Auction){
            // No login check here; onCreate hides this item when nobody is signed in.
            Fragment fragment = new AuctionFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_cont, fragment);
            fragmentTransaction.addToBackStack("Auctionasd");
            fragmentTransaction.commit();
        } else if (id == R.id.nav_follow) {

            Fragment fragment = new FollowFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_cont, fragment);
            fragmentTransaction.addToBackStack("FOLLOW");
            fragmentTransaction.commit();
        } else if (id == R.id.nav_setting) {
            Fragment fragment = new SettingFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_cont, fragment);
            fragmentTransaction.addToBackStack("SETTINGS");
            fragmentTransaction.commit();
        } else if (id == R.id.nav_log_out) {
            // With a user stored, log out: if the Facebook SDK holds an access token, it is logged
            // out and the stored Facebook id is reset to "0".
            if (!db.getUser().isEmpty()){
                if (AccessToken.getCurrentAccessToken() != null){
                    LoginManager.getInstance().logOut();
                    functions.saveFaceId(this,"0");
                }
                // Deletes the app database file "actionData.db", then starts a fresh MainActivity
                // and finishes this one, so onCreate runs again and shows the item as log-in.
                // Without a user, the same item opens LoginActivity instead.
                deleteDatabase("actionData.db");
                mainActivity=new Intent(MainActivity.this,MainActivity.class);
                startActivity(mainActivity);
                finish();
            }else {
               loginIntent=new Intent(MainActivity.this,LoginActivity.class);
               startActivity( loginIntent);
            }
        } else if (id == R.id.nav_survey) {
            // The survey screen has the same sign-in rule as competitions.
            if (!db.getUser().isEmpty()){
            Fragment fragment = new SurveyFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_cont, fragment);
            fragmentTransaction.addToBackStack("SERVAY");
            fragmentTransaction.commit();
            }else {
                loginIntent=new Intent(MainActivity.this,LoginActivity.class);
                startActivity( loginIntent);
                   }
        } else if (id == R.id.nav_about_us) {
            // Exceptions from building or committing the About Us screen are printed and the
            // drawer still closes.
            try {
                Fragment fragment = new AboutUsFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont, fragment);
                fragmentTransaction.addToBackStack("AboutUsFragment12");
                fragmentTransaction.commit();
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if (id == R.id.nav_profile) {
            // The profile screen needs a stored user, like the header profile area.
            if (!db.getUser().isEmpty()) {
                Fragment fragment = new ProfileFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont, fragment);
                fragmentTransaction.addToBackStack("profileFgasd");
                fragmentTransaction.commit();
            }else {
                loginIntent=new Intent(MainActivity.this,LoginActivity.class);
                startActivity( loginIntent);
            }
        }else if(id == R.id.nav_add_adv){
            try {
                // Adding an advertisement needs a stored user; otherwise LoginActivity opens.
                if (!db.getUser().isEmpty()) {
                    Fragment fragment = new AddAdvFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_cont, fragment);
                    fragmentTransaction.addToBackStack("profileFgasd");
                    fragmentTransaction.commit();
                } else {
                    loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(id == R.id.nav_news){
            // The news list is open to everyone, signed in or not.
            try {
                Fragment fragment = new NewsListFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont, fragment);
                fragmentTransaction.addToBackStack("NewsListFragment");
                fragmentTransaction.commit();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Runs after every branch, including ids not matched above, so any drawer tap closes the
        // drawer.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Asks the server for the signed-in customer's cart and writes the item count into the badge.
     * It needs a stored user and a bound cartCount. The request goes out through the shared Volley
     * queue, and the answer arrives in the listener below.
     */
    public void getCartCount() {
        url = getCartURL + "?customer_id="+db.getUser().get("customer_id").toString()+"&email="+db.getUser().get("email").toString();
        Log.i(TAG, url);
        // only the language path segment is swapped, not every "en" in the query
        strReq = new StringRequest(Request.Method.POST,
                url.replace("/en/", "/" + new DBConHelper(this).getLang().get("lang_name").toString() + "/"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    Log.i(TAG,jObj.toString());
                    // The badge changes only when "success" is 1 and "CartProduct" has at least
                    // one element; it then shows the first element's "items_count". Any other
                    // reply leaves the badge as it was.
                    if(jObj.getInt("success")==1){
                        JSONArray jsonArray;
                        jsonArray=jObj.getJSONArray("CartProduct");
                        if(jsonArray.length() > 0){
                            cartCount.setVisibility(View.VISIBLE);
                            cartCount.setText(jsonArray.getJSONObject(0).getString("items_count"));
                        }
                    }
                    // Reached only when the reply parsed as JSON with the fields read above; a
                    // JSONException skips this hide.
                    pDialog.hide();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Queued through the AppSingleton request queue under REQUEST_TAG.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);
    }

    /**
     * Pairs keys with values by index into a HashMap, for example ["lang_name"] and ["en"] give
     * {lang_name=en}. The loop runs over keyList, so valueList must be at least as long or an
     * IndexOutOfBoundsException is thrown. A repeated key keeps the value of its last occurrence.
     */
    private Map toMap(List keyList, List valueList) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyList.size(); i++) {
            map.put(keyList.get(i).toString(), valueList.get(i).toString());
        }
        return map;
    }

    /**
     * Routes a notification launch to a screen from the intent's "MessageType" extra, then handles
     * an optional product advertisement from the same extras. With no extras, or no MessageType,
     * the first try falls to its catch and routing is skipped. The advertisement block runs on its
     * own either way.
     */
    void ntfDetect(){
        try {
           Log.i("MessageType",getIntent().getExtras().getString("MessageType"));
            // Kept in its own try so that a missing "id" extra is only logged and does not stop
            // the routing below.
            try {
                Log.i("MessageTypeid",getIntent().getExtras().getString("id"));
            }catch (Exception e){
                e.printStackTrace();
            }
            // Recognized types: "5" opens competitions with type and id. "2" does the same and
            // also saves the competition flag as true. "3" opens the survey with the type only.
            // "4" opens the profile with type, id and text. "6" opens the news list with type and
            // id and sets the same flag. Any other value opens nothing.
            if (getIntent().getExtras().getString("MessageType").equals("5")){
                try {
                    // Type "5" opens competitions, like the other types below, only when a user
                    // is stored.
                    if(!db.getUser().isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("MessageType", getIntent().getExtras().getString("MessageType"));
                        bundle.putString("id", getIntent().getExtras().getString("id"));
                        Fragment fragment = new CompetitionsFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_cont, fragment);
                        fragmentTransaction.addToBackStack("COMP124");
                        fragmentTransaction.commit();
                    }
                   }catch (Exception e){
                    e.printStackTrace();
                  }
                }
                else if (getIntent().getExtras().getString("MessageType").equals("2")){
                try {
                    // Like type "5", but saves the competition flag as true before the fragment is
                    // built.
                    if (!db.getUser().isEmpty()) {
                        Bundle bundle = new Bundle();
                        functions.saveComp(this,true);
                        bundle.putString("MessageType", getIntent().getExtras().getString("MessageType"));
                        bundle.putString("id", getIntent().getExtras().getString("id"));
                        Fragment fragment = new CompetitionsFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_cont, fragment);
                        fragmentTransaction.addToBackStack("COMP12345");
                        fragmentTransaction.commit();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else if(getIntent().getExtras().getString("MessageType").equals("3")){
                try {
                    // The survey screen receives only the message type, not an id.
                    if (!db.getUser().isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("MessageType", getIntent().getExtras().getString("MessageType"));
                        Fragment fragment = new SurveyFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_cont, fragment);
                        fragmentTransaction.addToBackStack("COMP123415");
                        fragmentTransaction.commit();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else if(getIntent().getExtras().getString("MessageType").equals("4")){
                try {
                    // The profile screen also receives the notification's "text" extra.
                    if (!db.getUser().isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("MessageType", getIntent().getExtras().getString("MessageType"));
                        bundle.putString("id", getIntent().getExtras().getString("id"));
                        bundle.putString("text", getIntent().getExtras().getString("text"));
                        Fragment fragment = new ProfileFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_cont, fragment);
                        fragmentTransaction.addToBackStack("COMP12213");
                        fragmentTransaction.commit();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else if(getIntent().getExtras().getString("MessageType").equals("6")){
                try {
                    // The news list receives type and id, and the competition flag is saved as
                    // true.
                    if (!db.getUser().isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("MessageType", getIntent().getExtras().getString("MessageType"));
                        bundle.putString("id", getIntent().getExtras().getString("id"));
                        functions.saveComp(this,true);
                        Fragment fragment = new NewsListFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_cont, fragment);
                        fragmentTransaction.addToBackStack("COMP12213");
                        fragmentTransaction.commit();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
          }
        // Independent of the routing above: a non-empty "product_id" extra shows the advertisement
        // dialog. A missing product_id or missing extras throw inside this try and are only
        // printed.
        try {
            Bundle bundle = getIntent().getExtras();
            product_id = bundle.getString("product_id");
            product_image = bundle.getString("product_image");
            if(!product_id.equals("")) {
                showImageAdvertismentDialog();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the advertisement dialog for product_image. When the dialog calls back,
     * ItemReviewFragment is opened for product_id parsed as an int, for example "17" gives itemId
     * 17. A non-numeric id throws NumberFormatException, which is printed, and no screen opens.
     */
    private void showImageAdvertismentDialog() {
        try {
            CustomAdvertisementDialog customAdvertisementDialog = new CustomAdvertisementDialog(this, new CustomAdvertisementDialogCallback() {
                @Override
                public void callback() {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putInt("itemId", Integer.parseInt(product_id));
                        Fragment fragment = new ItemReviewFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_cont, fragment);
                        fragmentTransaction.addToBackStack("ItemReview2");
                        fragmentTransaction.commit();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // The dialog is constructed first with its callback, then handed the image reference
            // to load.
            customAdvertisementDialog.loadImage(product_image);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle persistentState) {
        super.onSaveInstanceState(outState, persistentState);
        try {
            outState.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
