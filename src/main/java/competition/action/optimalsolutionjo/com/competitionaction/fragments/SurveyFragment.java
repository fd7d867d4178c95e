/*
 * Lists the open polls for the signed-in user and sends the answer the user picks. onCreateView
 * builds one progress dialog that getPolls and setAnswer both reuse, then calls getPolls and
 * setClick. getPolls stores the reply's poll array in polls and shows the questions. The click
 * listener reads the tapped poll from that same array, opens a MaterialDialog of its answers and
 * passes the poll and answer ids to setAnswer. setAnswer posts them and reports the server's
 * status with an alert or a toast.
 */
package competition.action.optimalsolutionjo.com.competitionaction.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import competition.action.optimalsolutionjo.com.competitionaction.R;
import competition.action.optimalsolutionjo.com.competitionaction.constant.constants;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;
import competition.action.optimalsolutionjo.com.competitionaction.utils.DBConHelper;
import competition.action.optimalsolutionjo.com.competitionaction.utils.functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyFragment extends Fragment {
    public static final String TAG = "SURVEYFRAG";
    private static final String REQUEST_TAG = "SURVEYREQ";
    private TextView barTitle;
    private ListView pollList;
    private DBConHelper db;
    /**
     * Created once in onCreateView and shown and hidden by both requests, so getPolls and
     * setAnswer may only run after onCreateView.
     */
    private SweetAlertDialog pDialog;
    /**
     * Reused by both requests, so it refers only to the most recent one.
     */
    private StringRequest pollReq;
    // each poll: {id, question, answers:[{id, answer}]}
    private JSONArray polls;

    public SurveyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_survey, container, false);
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_survey));
        functions.setTitleSize(getActivity(), barTitle);
        pollList = layout.findViewById(R.id.pollList);
        db = new DBConHelper(getActivity());
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        getPolls();
        setClick();
        return layout;
    }

    void getPolls() {
        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The user id is joined with "&", so the base URL must already carry a query string. No
        // language segment is swapped here.
        pollReq = new StringRequest(Request.Method.POST, constants.getPollsURL + "&user_id=" + db.getUser().get("customer_id"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i(TAG, response);
                            JSONObject obj = new JSONObject(response);
                            // The status is compared as the string "200". Any other status leaves
                            // the list as it was, and the dialog is still hidden.
                            if (obj.getString("status").equals("200")) {
                                polls = obj.getJSONArray("dataObject");
                                // Questions are copied in array order, so list row i shows poll i,
                                // and the click listener's position maps back to that poll.
                                String[] questions = new String[polls.length()];
                                for (int i = 0; i < polls.length(); i++) {
                                    questions[i] = polls.getJSONObject(i).getString("question");
                                }
                                pollList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, questions));
                            }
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
        AppSingleton.getInstance(getActivity()).addToRequestQueue(pollReq, REQUEST_TAG);
    }

    void setClick() {
        pollList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position is the tapped row index, which equals the poll index because the
                    // adapter was built from polls in order.
                    final JSONObject poll = polls.getJSONObject(position);
                    final JSONArray answers = poll.getJSONArray("answers");
                    // Answer texts are copied in array order, so the dialog's which index is also
                    // the index into answers.
                    String[] ansArr = new String[answers.length()];
                    for (int i = 0; i < answers.length(); i++) {
                        ansArr[i] = answers.getJSONObject(i).getString("answer");
                    }
                    new MaterialDialog.Builder(getActivity())
                            .title(poll.getString("question"))
                            .items(ansArr)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    try {
                                        // poll and answers are captured as finals, so this
                                        // callback can read their ids after onItemClick has
                                        // returned.
                                        setAnswer(poll.getString("id"), answers.getJSONObject(which).getString("id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void setAnswer(String pollId, String answerId) {
        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For poll 4, answer 9 and user 12, the URL is the base followed by
        // &poll_id=4&answer_id=9&user_id=12.
        String url = constants.setPollsURL + "&poll_id=" + pollId + "&answer_id=" + answerId + "&user_id=" + db.getUser().get("customer_id");
        pollReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i(TAG, response);
                            // The dialog is hidden before the status check, so it closes on both
                            // outcomes.
                            pDialog.hide();
                            if (new JSONObject(response).getString("status").equals("200")) {
                                new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(getString(R.string.thanks_msg))
                                        .setConfirmText(getString(R.string.gus_alert_ok))
                                        .show();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.fail_msg), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(pollReq, REQUEST_TAG);
    }
}
