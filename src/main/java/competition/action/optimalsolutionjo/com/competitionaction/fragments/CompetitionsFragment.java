/*
 * Loads a list of competitions from a remote API and shows them in a single-column RecyclerView.
 * The JSON response is flattened into three index-keyed maps: competitions, their questions, and
 * each question's answers. These maps go to compCatAdapter together with one display item per
 * competition. onCreateView shows a progress dialog, queues the Volley request, and then reads the
 * fragment arguments. Volley delivers the response later on the main thread, so CmpId is already
 * set when parsing runs. If the arguments name a competition id that appears in the response,
 * setCmp clicks that row so it opens on its own.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.adapters.compCatAdapter;
import competition.action.optimalsolutionjo.com.competitionaction.item.compCatItem;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionsFragment extends Fragment {

    public static final String TAG = "COMPTAG";
    /**
     * Tag under which the request is added to the shared queue.
     */
    public static final String REQUEST_TAG = "COMPTIONREQ";
    private String competitionURl = "https://203.0.113.10/action-mobile-API/action/api/api.php?type=api&action=getCompetition&token_id=YOUR_TOKEN_ID";
    private RecyclerView compRec;
    private compCatAdapter compAdp;
    /**
     * Key is the competition's array index, and the value is [id, name, image, start_date,
     * end_date] in that order.
     */
    private Map<Integer, List<String>> compMap;
    /**
     * Keyed by competition index, then question index, giving [id, question, start_date, end_date,
     * joker, points, competition_id, answer_id].
     */
    private Map<Integer, Map<Integer, List<String>>> quesMap;
    /**
     * Keyed by competition, question and answer index, giving [id, question_id, answer, T_f].
     */
    private Map<Integer, Map<Integer, Map<Integer, List<String>>>> ansMap;
    private String url;
    /**
     * One item per competition, holding its name and full image URL, in the same order as compMap.
     */
    private List<compCatItem> catData;
    private DBConHelper db;
    private TextView barTitle;
    private StringRequest compReq;
    /**
     * Hidden when the array is empty, after the last competition is parsed, on a JSON error, or on
     * a network error.
     */
    private SweetAlertDialog pDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_competitions, container, false);
        compRec = view.findViewById(R.id.recCompCat);
        compRec.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // The title view belongs to the host activity's layout, so it is looked up through
        // getActivity().
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_competition));
        functions.setTitleSize(getActivity(), barTitle);
        db = new DBConHelper(getActivity());
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        // Both calls are wrapped so that a failure in either still lets the view be returned.
        try {pDialog.show();} catch (Exception e) {e.printStackTrace();}
        try {getComp();} catch (Exception e) {e.printStackTrace();}
        // Runs after getComp has only queued the request, so CmpId and cmpNum are set before the
        // response callback compares ids.
        setQs();
        return view;
    }

    /**
     * CmpId is the competition id passed in the arguments, and cmpNum is its list position; -1
     * means no row is clicked automatically.
     */
    private String CmpId;
    private int cmpNum;

    /**
     * Takes the target id only when MessageType is "2". Missing arguments throw inside the try,
     * and the catch then clears CmpId and sets cmpNum to -1. Any other MessageType assigns neither
     * field here.
     */
    void setQs()
    {
        try {
            if (getArguments().getString("MessageType").equals("2"))
            {
                CmpId = getArguments().getString("id");
                cmpNum = -1;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            CmpId = "";
            cmpNum = -1;
        }
        Log.i(TAG, "CmpId=" + CmpId);
    }
    public void getComp() {
        // The user id and the Firebase token are appended as query parameters, so the POST carries
        // its data in the URL.
        url = competitionURl + "&user_id=" + db.getUser().get("customer_id")+"&FCM_ID="+ FirebaseInstanceId.getInstance().getToken();
        Log.i(TAG, url);
        compReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response can arrive after the fragment is detached, when getActivity() and
                // getString would fail, so it is dropped.
                if (!isAdded()) return;
                try {
                    // The maps are rebuilt on every response, so stale entries from an earlier
                    // load never remain.
                    compMap = new HashMap<>();
                    quesMap = new HashMap<>();
                    ansMap = new HashMap<>();
                    Log.i(TAG, response);
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("dataObject");
                    // With no competitions the loop body never runs, so no adapter is set; only
                    // the dialog is hidden.
                    if (jsonArray.length() == 0) pDialog.hide();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        List<String> compData = new ArrayList<>();
                        compData.add(jsonArray.getJSONObject(i).getString("id"));
                        compData.add(jsonArray.getJSONObject(i).getString("name"));
                        compData.add(jsonArray.getJSONObject(i).getString("image"));
                        compData.add(jsonArray.getJSONObject(i).getString("start_date"));
                        compData.add(jsonArray.getJSONObject(i).getString("end_date"));

                        try {
                            Log.i(TAG, compData.get(0)+"=="+CmpId);
                            // Ids are compared as strings. For example, CmpId "7" matching the
                            // third competition's id "7" sets cmpNum to 2; if several ids match,
                            // the last one wins.
                            if (compData.get(0).equals(CmpId)) {
                                cmpNum = i;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        compMap.put(i, compData);

                        Map<Integer, List<String>> questions = new HashMap<>();
                        Map<Integer, Map<Integer, List<String>>> answers = new HashMap<>();
                        for (int q = 0; q < jsonArray.getJSONObject(i).getJSONArray("questions").length(); q++) {
                            List<String> QData = new ArrayList<>();
                            QData.add(jsonArray.getJSONObject(i).getJSONArray("questions").getJSONObject(q).getString("id"));
                            QData.add(jsonArray.getJSONObject(i).getJSONArray("questions").getJSONObject(q).getString("question"));
                            QData.add(jsonArray.getJSONObject(i).getJSONArray("questions").getJSONObject(q).getString("start_date"));
                            QData.add(jsonArray.getJSONObject(i).getJSONArray("questions").getJSONObject(q).getString("end_date"));
                            QData.add(jsonArray.getJSONObject(i).getJSONArray("questions").getJSONObject(q).getString("joker"));
                            QData.add(jsonArray.getJSONObject(i).getJSONArray("questions").getJSONObject(q).getString("points"));
                            QData.add(jsonArray.getJSONObject(i).getJSONArray("questions").getJSONObject(q).getString("competition_id"));
                            QData.add(jsonArray.getJSONObject(i).getJSONArray("questions").getJSONObject(q).getString("answer_id"));

                            questions.put(q, QData);

                            // Answers are keyed by their own index within the question, starting
                            // at 0 for each question.
                            Map<Integer, List<String>> ansData = new HashMap<>();
                            for (int a = 0; a < jsonArray.getJSONObject(i).getJSONArray("questions").getJSONObject(q).getJSONArray("answers").length(); a++) {
                                List<String> aData = new ArrayList<>();
                                aData.add(jsonArray.getJSONObject(i).getJSONArray("questions").getJSONObject(q).getJSONArray("answers").getJSONObject(a).getString("id"));
                                aData.add(jsonArray.getJSONObject(i).getJSONArray("questions").getJSONObject(q).getJSONArray("answers").getJSONObject(a).getString("question_id"));
                                aData.add(jsonArray.getJSONObject(i).getJSONArray("questions").getJSONObject(q).getJSONArray("answers").getJSONObject(a).getString("answer"));
                                aData.add(jsonArray.getJSONObject(i).getJSONArray("questions").getJSONObject(q).getJSONArray("answers").getJSONObject(a).getString("T_f"));
                                ansData.put(a, aData);

                            }

                            answers.put(q, ansData);
                        }
                        quesMap.put(i, questions);
                        ansMap.put(i, answers);
                        // The adapter is built only after the final competition is parsed. A
                        // JSONException part way through jumps to the catch, which leaves the list
                        // empty and hides the dialog.
                        if (i == jsonArray.length() - 1) {
                            pDialog.hide();
                            catData = new ArrayList<compCatItem>();



                            for (int y = 0; y < compMap.size(); y++) {
                                // The image field is a file name joined onto a fixed image folder
                                // URL.
                                catData.add(new compCatItem(compMap.get(y).get(1), "http://203.0.113.10/action-mobile-API/action/admin/img/" + compMap.get(y).get(2)));
                            }
                            // The adapter receives the same map objects this fragment holds, and
                            // they are replaced on the next response.
                            compAdp = new compCatAdapter(getActivity(), catData, compMap, quesMap, ansMap);
                            for (int x = 0; x < quesMap.size(); x++) {
                                Log.i(TAG, "---------\n" + quesMap.get(x).toString());
                            }
                            compRec.setAdapter(compAdp);
                            // Called right after setAdapter, before the RecyclerView has
                            // necessarily laid out rows for the new adapter.
                            setCmp();
                            Log.i(TAG, compMap.toString());
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.hide();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detached-fragment guard as the success path.
                if (!isAdded()) return;
                pDialog.hide();
                Toast.makeText(getActivity(), getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
            }
        });
        // The request runs on the app-wide queue from AppSingleton.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(compReq, REQUEST_TAG);
    }


    /**
     * Tries to open the target row twice: once immediately, and once after a scroll and delay when
     * functions.isComp reports true. A row with no view holder yet makes
     * findViewHolderForAdapterPosition return null, and the exception is caught and logged.
     */
    void setCmp() {
        try {
            Log.i(TAG, "cmpNum="+ cmpNum);
            Log.i(TAG, "CmpId=" + CmpId);
            if (cmpNum != -1) {
                // performClick runs the row's click handling as if the user had tapped it.
                compRec.findViewHolderForAdapterPosition(cmpNum).itemView.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (functions.isComp(getActivity()) && cmpNum != -1) {

                // Scrolling first gives the target row a chance to be bound before the click 500
                // ms later.
                compRec.scrollToPosition(cmpNum);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is saved as false before the click, so later loads skip this
                        // delayed path until functions.isComp returns true again.
                        functions.saveComp(getActivity(), false);
                        compRec.findViewHolderForAdapterPosition(cmpNum).itemView.performClick();
                    }
                }, 500);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
