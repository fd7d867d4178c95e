/*
 * Runs one competition's quiz: it shows each question with up to five radio-button answers, posts
 * every chosen answer to a server, and scores it locally, while an image banner above slides on a
 * timer. onCreateView reads three maps from the arguments and then takes two paths. The banner
 * path is imgPath fetching image names, then getImage loading bitmaps into the pager adapter, then
 * move starting the timer. The quiz path is startQus showing the first question through nextQus;
 * the next button then calls checkAns and setAns, whose response dialog either calls nextQus and
 * clearAllRadio or leaves the screen. nextQus moves qusId past the question it shows, so every
 * later step reads the current question at qusId-1.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.bannerAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.constant.constants;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsFragment extends Fragment
{
    public static final String TAG = "QUSTIONFRAGMENT";
    private static final String TAG_REQUEST="REQESTSTRING";
    private String[] urlImg;
    /**
     * Static, so one pager reference is shared by every instance of this fragment; the timer task
     * in move reaches the pager through this field.
     */
    private static ViewPager mPager;
    private static int currentPage;
    private TextView barTitle,qstionText,noComp;
    private RadioGroup ansGroup;
    private Button nxtBtn,cnlBtn;
    private RadioButton[] radioAnsArr;
    private DBConHelper db;
    private SweetAlertDialog pDialog;

    private ImageLoader imgLOAD;
    /**
     * qusId is the map key of the next question to show, one past the question on screen. num
     * counts bitmaps loaded so far. answId is set by checkAns. totalPoints adds up the points from
     * each answer's dialog.
     */
    private int qusId,num,compId,answId,totalPoints,qusPoints;
    private boolean isExp;
    /**
     * Set to 1 when the chosen answer is correct and 0 otherwise, and sent as the T_f query
     * parameter.
     */
    private int  t_f;
    /**
     * Keyed by question index, then by answer position. For each answer, field 0 is the answer id,
     * field 2 is the label and field 3 is "0" for a wrong answer.
     */
    private Map<Integer,Map<Integer,List<String>>> ansMap;// => answers by question index
    /**
     * Keyed by question index starting at 0, the same key as ansMap. The field layout depends on
     * field 1: when it is not numeric, the id is at 0, the text at 1 and the joker at 4; when it
     * is numeric, the id is at 4, the text at 5 and the joker at 8.
     */
    private Map<Integer,List<String>> quesMap;// => get all qusetion By qus ID
    /**
     * Keyed by compId and read only in log lines.
     */
    private Map<Integer,List<String>> compMap;// => Get All Data Company
    /**
     * Endpoint POSTed by imgPath; its JSON reply carries a status and a dataObject array of image
     * file names.
     */
    private String imgURL  ="http://203.0.113.10/action-mobile-API/action/api/api.php?type=api&action=image&token_id=YOUR_TOKEN_ID";
    /**
     * Prefix joined to each file name to build a banner image URL.
     */
    private String imgPATH="http://203.0.113.10/action-mobile-API/action/admin/img/";
    private StringRequest strReq,saveAnsReq;
    private ArrayList<Bitmap> imgArr;
    private bannerAdapter adp;
    private Timer timer;
    /**
     * Base address; setAns appends the question, answer, result, joker and user parameters to it.
     */
    private String setAnswerURL  ="https://203.0.113.10/action-mobile-API/action/api/api.php?type=api&action=setAnswer&token_id=YOUR_TOKEN_ID";
    private String url;
    private String saveAnsUrl;
    /**
     * alertType and alertTitle are overwritten by each answer dialog in setAns.
     */
    private int alertType;// type alert sweet
    private String alertTitle;// msg show
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_questions, container, false);
        qusId=0;
        totalPoints=0;
        num=0;
        // The arguments must hold compId, compDet, compData and compQus, and the casts assume the
        // serialized values are these nested map types.
        compId=getArguments().getInt("compId");
        quesMap=(Map<Integer,List<String>>)getArguments().getSerializable("compDet");
        compMap=(Map<Integer,List<String>>)getArguments().getSerializable("compData");
        ansMap=(Map<Integer, Map<Integer, List<String>>>)getArguments().getSerializable("compQus");
        // END  Get Data Fom BNDEL //
        Log.i(TAG,String.valueOf(compId));
        Log.i(TAG,"qus"+quesMap.toString());
        Log.i(TAG, ansMap.toString());
        // Set Bar Title
        barTitle=getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_question));
        functions.setTitleSize(getActivity(),barTitle);
        // init
        mPager=view.findViewById(R.id.QusBanner);
        noComp=view.findViewById(R.id.noComp);
        db=new DBConHelper(getActivity());
        qstionText=view.findViewById(R.id.qstionText);
        ansGroup=view.findViewById(R.id.ansGroup);
        // Map Radio Gger ans
        radioAnsArr=new RadioButton[5];
        radioAnsArr[0]=view.findViewById(R.id.ans1);
        radioAnsArr[1]=view.findViewById(R.id.ans2);
        radioAnsArr[2]=view.findViewById(R.id.ans3);
        radioAnsArr[3]=view.findViewById(R.id.ans4);
        radioAnsArr[4]=view.findViewById(R.id.ans5);
        nxtBtn=view.findViewById(R.id.nxtBtn);
        cnlBtn=view.findViewById(R.id.cnlBtn);
        // The banner loads asynchronously, so the first question is shown while the images are
        // still downloading.
        imgPath();
        // This shows the first question and advances qusId; the next button's handler depends on
        // that, because it reads the question at qusId-1.
        startQus(); // Required Call fun if We have Not Qustion Exist In System
        setOnClick(); // Set Tow Btn Like Next Qus And Cancel Qus Click
        return view;
    }
 // load image src
    void imgPath()
    {
        // pDialog is a shared field; setAns later replaces it with a fresh progress dialog for
        // each answer.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        // Any exception from show is logged and ignored, so the request below is still queued.
        try {
            pDialog.show();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        strReq=new StringRequest(Request.Method.POST,imgURL,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try
                {
                  JSONObject jobj=new JSONObject(response);
                    // The status is compared as a string. Any other status, or a JSON parse error,
                    // hides the dialog without loading any images.
                    if(jobj.getString("status").equals("200"))
                    {
                        JSONArray jary=jobj.getJSONArray("dataObject");
                        // Init Url Image src
                        urlImg=new String[jary.length()];
                        for(int i=0;i<jary.length();i++)
                        {
                            // Each URL is imgPATH followed by the name field; for a name of a.jpg,
                            // the URL is the imgPATH prefix with a.jpg appended.
                            urlImg[i]=imgPATH+jary.getJSONObject(i).getString("name");
                            Log.i(TAG,urlImg[i]);
                        }
                        // The list is created before getImage, so the adapter built there wraps
                        // this same list and shows bitmaps added later once notifyDataSetChanged
                        // runs.
                        imgArr=new ArrayList<Bitmap>();
                        getImage();
                    }else pDialog.hide();
                }catch (JSONException e)
                {
                    e.printStackTrace();
                    pDialog.hide();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The check stops getString and getActivity from running after the fragment has
                // been detached.
                if (!isAdded()) return;
                pDialog.hide();
                Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq,"REQ_BANNER_IMG");
    }
    // call url image src
    void getImage()
    {
        // Volley's ImageLoader may call onResponse immediately with a null bitmap on a cache miss,
        // then call it again when the download finishes; the null check below skips that first
        // call.
        imgLOAD= AppSingleton.getInstance(getActivity()).getImageLoader();

        for(int i=0; i<urlImg.length; i++ )
        {
            imgLOAD.get(urlImg[i], new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if(response.getBitmap()!=null)
                    {
                        imgArr.add(response.getBitmap());
                        // num is incremented only for real bitmaps, and the post-increment means
                        // the value logged is the count before this image.
                        Log.i(TAG,(num++)+" org "  +urlImg.length);
                    }
                    if(adp!=null)
                        adp.notifyDataSetChanged();
                    // The slide timer starts only once every URL has produced a bitmap. With three
                    // URLs, move runs on the third bitmap. The error callback does nothing, so if
                    // one image fails, num stays short and the timer never starts.
                    if(num==urlImg.length)
                    {
                        move();
                        pDialog.hide();
                    }
                }
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // An adapter is rebuilt and attached on each loop pass. Every one wraps the same
            // imgArr, and the dialog is hidden here before any bitmap arrives.
            adp=new bannerAdapter(getActivity(),imgArr);
            mPager.setAdapter(adp);
            pDialog.hide();

        }

    }
    /**
     * TimerTask runs on the Timer's background thread, so the page change is posted to the pager
     * to run on the UI thread. The modulo wraps the index; with three images the pages go 0, 1, 2,
     * 0.
     */
    void move()
    {

        final Runnable Update = new Runnable() {
            public void run() {
                mPager.post(new Runnable() {
                    @Override
                    public void run() {
                        mPager.setCurrentItem((mPager.getCurrentItem() + 1) % urlImg.length);
                    }
                });

            }
        };
        TimerTask swipeTimerTask = new TimerTask() {
            public void run() {
                Update.run();
            }
        };

        timer = new Timer();

// Pass the Timer Task, then the Start Delay, and then How often to repeat, in that respective order.
        timer.schedule(swipeTimerTask, constants.DelayPager, constants.SpeedPager);
    }
    @Override
    public void onPause() {
        try
        {
            // timer is null when move never ran, and the resulting exception is caught here. A
            // cancelled Timer cannot be rescheduled, and move is reached only from getImage, so
            // the banner does not slide again after a pause.
            timer.cancel();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {

        try
        {
            timer.cancel();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    void startQus()
    {
        // With no questions, the question views and the next button are hidden and a message is
        // shown; the cancel button stays visible.
        if(quesMap.isEmpty())
        {
            ansGroup.setVisibility(View.INVISIBLE);
            qstionText.setVisibility(View.INVISIBLE);
            nxtBtn.setVisibility(View.INVISIBLE);
            noComp.setVisibility(View.VISIBLE);
            noComp.setText(getString(R.string.no_qus_msg));
        }else
        {
            nextQus(); // Next qustion
        }
    }

    void setOnClick()
    {  // set Cancel Button ACTION
        cnlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving goes through the activity's back handling, which setAns also triggers
                // after the last answer.
                getActivity().onBackPressed(); // Return To Last View
            }
        });
        // set Next Button ACTION
        nxtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RadioGroup reports -1 when none of its buttons is checked.
                if(ansGroup.getCheckedRadioButtonId()==-1)
                {
                    Toast.makeText(getActivity(),getString(R.string.gus_no_ans),Toast.LENGTH_LONG).show();
                }else
                {  // State Ans
                    // checkAns also sets answId, which the setAns calls below send as the answer
                    // id.
                    if(checkAns())
                        t_f=1;
                    else
                        t_f=0;
                    // The question on screen is at qusId-1 because nextQus has already advanced
                    // qusId. A numeric field 1 selects the alternate layout, with the id at 4 and
                    // the joker at 8; the parse throws NumberFormatException if those fields are
                    // not integers.
                    if(!quesMap.get(qusId-1).get(1).toString().matches("\\d+(?:\\.\\d+)?"))
                    {
                        Log.i(TAG, "ans id=" + compMap.get(compId).get(0) + " | " + quesMap.get(qusId - 1).get(0) + " joker=" + quesMap.get(qusId - 1).get(4));
                        setAns(Integer.parseInt(quesMap.get(qusId - 1).get(0)), answId, t_f, Integer.parseInt(quesMap.get(qusId - 1).get(4)));// call function for save result in database
                    }else
                    {
                        Log.i(TAG, "ans id="+ compMap.get(compId).get(0)+" | " + quesMap.get(qusId-1).get(4)+ "joker=" + quesMap.get(qusId-1).get(8));
                        setAns(Integer.parseInt(quesMap.get(qusId-1).get(4)),answId,t_f,Integer.parseInt(quesMap.get(qusId-1).get(8)));// call function for save result in database
                    }
                }
            }
        });
    }
    /**
     * Unchecks all five slots and makes them visible, sets the question text and answer labels,
     * then hides the unused slots. For a question with three answers, slots 0 to 2 stay visible
     * and slots 3 and 4 are hidden. Both maps must have an entry for qusId.
     */
    void nextQus()
    {
        isExp=false;
        setAllVisable();
        setAnsVisible(ansMap.get(qusId).size(), View.VISIBLE);
        if(!quesMap.get(qusId).get(1).toString().matches("\\d+(?:\\.\\d+)?")) {
            qstionText.setText(quesMap.get(qusId).get(1).toString());
        }else // if field 1 is numeric, the question text is at index 5
        {
            qstionText.setText(quesMap.get(qusId).get(5).toString());
        }

        // Requires the question to have at least eight fields, or get(7) throws
        // IndexOutOfBoundsException.
        Log.i("quesMap",quesMap.get(qusId).get(7).toString());
        Log.i("quesMap",quesMap.get(qusId).toString());
        Log.i(TAG,"Title"+quesMap.get(qusId).get(1).toString());
        Log.i(TAG, "size -> " + String.valueOf(ansMap.get(qusId).size()));
        Log.i(TAG, "ans Data -> " +ansMap.toString());

        for(int i=0;i<ansMap.get(qusId).size();i++)
        {
            Log.i(TAG, "--------------------");
            Log.i(TAG, String.valueOf(ansMap.get(qusId).get(i)));
            radioAnsArr[i].setText(ansMap.get(qusId).get(i).get(2));
        }
        // The post-increment reads the size for the question just shown, then advances qusId, so
        // from here on the shown question is qusId-1.
        setAnsVisible(ansMap.get(qusId++).size(), View.INVISIBLE);
                // When qusId equals the number of answer groups, the question just shown is the
                // last one, and the button text changes to the finish label.
                if(ansMap.size()==qusId)
                {
                    nxtBtn.setText(getString(R.string.gus_fnsh_btn));
                }
    }

    /**
     * Applies the visibility from slot i to slot 4; an i of 5 or more changes nothing.
     */
    void setAnsVisible(int i,int visibility)
    {
        for(;i<radioAnsArr.length;i++)
        {
            radioAnsArr[i].setVisibility(visibility);
        }
    }
    boolean checkAns()////get answer id for UI && State Ans
    {
        // The first checked slot decides the result. If none is checked, the method returns false
        // and leaves answId unchanged.
        for(int i=0;i<radioAnsArr.length;i++)
        {
            if(radioAnsArr[i].isChecked()) // if check in any ratio btn
            {
                    answId=Integer.parseInt(ansMap.get(qusId-1).get(i).get(0)); // get answ if check for use in ans server
                    // Only the exact string "0" in field 3 counts as wrong; any other value counts
                    // as correct.
                    if(ansMap.get(qusId-1).get(i).get(3).equals("0")) // Check is correct
                        return false; // wrong answer
                    return true; // correct answer
            }
        }
        return false; // nothing checked
    }
    /**
     * Sends one answer as a POST whose parameters are all in the query string, with the user id
     * taken from the local database. On a 200 status it shows a dialog whose OK either goes back,
     * after the last question, or shows the next question. Scoring is 3 points for a correct
     * answer, 6 when joker is 1, and 1 for a wrong answer. For example, a correct joker answer
     * followed by a wrong one gives totals of 6 and then 7.
     */
    void setAns(final int qId, final int ansIdUrl, final int tF, final int joker)
    {
        saveAnsUrl=setAnswerURL+"&question_id="+qId+"&answer_id="+ansIdUrl+"&T_f="+tF+"&joker="+joker+"&user_id="+db.getUser().get("customer_id");
        Log.i(TAG,("url1="+saveAnsUrl));
        // Start Req Volley
         saveAnsReq=new StringRequest(Request.Method.POST,saveAnsUrl,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // This guard keeps the dialogs and getString from running after the fragment has
                // been detached.
                if (!isAdded()) return;
                // get result from server
                try
                {
                   JSONObject jobj=new JSONObject(response);
                    if(jobj.getString("status").equals("200")) // confirem result Sucess
                    {
                        pDialog.hide(); // hide Progress
                        // qusId has already been advanced, so with four questions, answering the
                        // one at index 3 leaves qusId at 4, which equals the map size.
                        if(ansMap.size()==qusId)// checkking for last qus finash = done
                        {
                            // List.contains compares by equals, so this matches only a field that
                            // is exactly "-2". Such questions get the thank-you dialog and add no
                            // points.
                            if(quesMap.get(qusId-1).contains("-2"))
                            {
                                alertType= SweetAlertDialog.SUCCESS_TYPE;
                                alertTitle=getString(R.string.thanks_msg);
                                new SweetAlertDialog(getActivity(), alertType)
                                        .setTitleText(alertTitle)
                                        .setContentText(getString(R.string.thanks_msg_2))
                                        .setConfirmText(getString(R.string.gus_alert_ok))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                cnlBtn.performClick();
                                            }
                                        })
                                        .show();
                            }else {
                                // The radio buttons are still checked here, because nextQus has
                                // not run yet, so checkAns rereads the same selection for the
                                // answered question.
                                if (checkAns()) {
                                    alertType = SweetAlertDialog.SUCCESS_TYPE;
                                    qusPoints=3;
                                    if(joker==1)
                                        qusPoints=6;
                                    alertTitle = getString(R.string.gus_alert_correct);
                                    totalPoints=totalPoints+qusPoints;
                                } else {
                                    alertType = SweetAlertDialog.ERROR_TYPE;
                                    qusPoints=1;
                                    alertTitle = getString(R.string.gus_alert_wrong);
                                    totalPoints=totalPoints+qusPoints;
                                }
                                new SweetAlertDialog(getActivity(), alertType)
                                        .setTitleText(alertTitle)
                                        .setContentText(getString(R.string.gus_alert_qus)+qusPoints+"\n"+getString(R.string.gus_alert_total)+totalPoints)
                                        .setConfirmText(getString(R.string.gus_alert_ok))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                // Clicking the cancel button programmatically reuses
                                                // its back-navigation listener.
                                                cnlBtn.performClick();
                                            }
                                        })
                                        .show();
                            }
                        }else {
                            if(quesMap.get(qusId-1).contains("-2"))
                            {
                                alertType= SweetAlertDialog.SUCCESS_TYPE;
                                alertTitle=getString(R.string.thanks_msg);
                                new SweetAlertDialog(getActivity(), alertType)
                                        .setTitleText(alertTitle)
                                        .setContentText(getString(R.string.thanks_msg_2))
                                        .setConfirmText(getString(R.string.gus_alert_ok))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                // nextQus unchecks each button but can leave the
                                                // group's checked id set, so clearAllRadio resets it
                                                // to -1; otherwise the next button would treat the
                                                // question as already answered.
                                                nextQus();
                                                clearAllRadio();
                                            }
                                        })
                                        .show();
                            }else {
                                if (checkAns()) {
                                    alertType = SweetAlertDialog.SUCCESS_TYPE;
                                    qusPoints=3;
                                    if(joker==1)
                                        qusPoints=6;
                                    alertTitle = getString(R.string.gus_alert_correct);
                                    totalPoints=totalPoints+qusPoints;
                                } else {
                                    alertType = SweetAlertDialog.ERROR_TYPE;
                                    qusPoints=1;
                                    alertTitle = getString(R.string.gus_alert_wrong);
                                    totalPoints=totalPoints+qusPoints;
                                }
                                new SweetAlertDialog(getActivity(), alertType)
                                        .setTitleText(alertTitle)
                                        .setContentText(getString(R.string.gus_alert_qus)+qusPoints+"\n"+getString(R.string.gus_alert_total)+totalPoints)
                                        .setConfirmText(getString(R.string.gus_alert_ok))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                nextQus();
                                                clearAllRadio();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }else pDialog.hide();
                }catch (JSONException e)
                {
                    e.printStackTrace();
                    pDialog.hide();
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
        // End Req Server and start waiting
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog.show();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Add Req to queue
        AppSingleton.getInstance(getActivity()).addToRequestQueue(saveAnsReq, TAG_REQUEST);
    }
    /**
     * Runs before the labels are set, so no answer from the previous question stays selected.
     */
    void setAllVisable()
    {  //set all Ans VISIBLE
        for(int i=0;i<radioAnsArr.length;i++)
        {
            radioAnsArr[i].setChecked(false);
            radioAnsArr[i].setVisibility(View.VISIBLE);
        }
    }
    void clearAllRadio()
    {   ansGroup.setOnCheckedChangeListener(null);
        ansGroup.clearCheck();
        for(RadioButton r:radioAnsArr)
        {
            r.setChecked(false);
        }
        ansGroup.setOnCheckedChangeListener(null);
        ansGroup.clearCheck();
    }
}
