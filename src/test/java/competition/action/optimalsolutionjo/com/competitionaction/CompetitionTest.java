/*
 * Drives the competitions, questions, survey and news screens, and the screens a push notification
 * opens, through Robolectric against the local server. Tests reach a screen through a drawer item
 * with nav, or by push, which marks the user as returning and starts the app with intent extras.
 * Answers and votes are checked in the dialogs they raise, then read back from the server with
 * calls built on API. later runs the main looper's clock on for screens that open a pushed row
 * after a delay, and backBeforeReplies counts finished Volley requests by tag to show that a reply
 * arriving after Back is dropped.
 */
package competition.action.optimalsolutionjo.com.competitionaction;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import competition.action.optimalsolutionjo.com.competitionaction.fragments.CompetitionsFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.HomeFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.ItemReviewFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.NewsDetailsFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.NewsListFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.ProfileFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.QuestionsFragment;
import competition.action.optimalsolutionjo.com.competitionaction.fragments.SurveyFragment;
import competition.action.optimalsolutionjo.com.competitionaction.tools.AppSingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Competitions and their questions, the survey, news, and the screens a push opens. */
public class CompetitionTest extends AppTestBase {
    /**
     * Prefix for direct server queries; each use appends an action name and its query parameters.
     */
    private static final String API = "http://203.0.113.10/action-mobile-API/action/api/api.php?type=api&token_id=YOUR_TOKEN_ID&action=";

    private static RecyclerView rows(MainActivity main, int id) {
        RecyclerView rec = shown(main).getView().findViewById(id);
        // The wait lasts until every item has a child view, so getChildAt(i) is the row at adapter
        // position i.
        waitFor(() -> rec.getAdapter() != null && rec.getChildCount() == rec.getAdapter().getItemCount());
        return rec;
    }

    /** The latest SweetAlertDialog shown, once it is not a spinner. */
    private static SweetAlertDialog alert() {
        // A progress-type SweetAlertDialog may be the latest while a request runs, so only a
        // result dialog ends the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() != SweetAlertDialog.PROGRESS_TYPE);
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(SweetAlertDialog d) {
        // The positive button moves the questions screen on to the next question, or back to the
        // list after the last one.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** Opens a competition row and waits for its questions screen. */
    private static View openCompetition(MainActivity main, int row) {
        nav(main, R.id.nav_competitions);
        // Rows are taken by child index once rows() has waited, so row 0 and row 1 are the
        // server's first two competitions.
        rows(main, R.id.recCompCat).getChildAt(row).performClick();
        // The view is awaited too, because callers look up answer buttons in it at once.
        waitFor(() -> shown(main) instanceof QuestionsFragment && shown(main).getView() != null);
        return shown(main).getView();
    }

    /** Picks an answer, taps Next and returns the dialog the server's reply brings. */
    private static SweetAlertDialog answer(View q, int radio) {
        ((RadioButton) q.findViewById(radio)).setChecked(true);
        // Next sends the checked answer, and alert() waits past the spinner for the scored result.
        q.findViewById(R.id.nxtBtn).performClick();
        return alert();
    }

    @Test
    public void competitionsListServerCompetitionsAndARowOpensItsQuestions() throws Exception {
        signInNew();
        MainActivity main = openMain();
        nav(main, R.id.nav_competitions);
        assertTrue(shown(main) instanceof CompetitionsFragment);
        RecyclerView rec = rows(main, R.id.recCompCat);
        assertEquals("Football quiz", text(rec.getChildAt(0), R.id.compTitle));
        assertEquals("Phone quiz", text(rec.getChildAt(1), R.id.compTitle));
        // The image comes over the network, so its drawable is awaited before the row is clicked.
        waitFor(() -> ((NetworkImageView) rec.getChildAt(1).findViewById(R.id.compImg)).getDrawable() != null);
        rec.getChildAt(1).performClick();
        waitFor(() -> shown(main) instanceof QuestionsFragment);
        assertEquals("Which company makes the Galaxy phones?", text(shown(main).getView(), R.id.qstionText));
    }

    @Test
    public void competitionsAndSurveySignedOutOpenLogin() {
        MainActivity main = openMain();
        nav(main, R.id.nav_competitions);
        // The next started activity is taken off the queue, so the survey check below sees only
        // its own start.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        nav(main, R.id.nav_survey);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void questionsScoreEachAnswerWithARunningTotalAndFinishGoesBack() throws Exception {
        String uid = signInNew();
        MainActivity main = openMain();
        View q = openCompetition(main, 0);
        ViewPager banner = q.findViewById(R.id.QusBanner);
        // The banner must show its three pages before the question is read.
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
        assertEquals("Which country hosted the 2018 World Cup?", text(q, R.id.qstionText));
        assertEquals("Russia", text(q, R.id.ans1));
        assertEquals("Qatar", text(q, R.id.ans3));
        // This question has three answers, so the fourth button is hidden.
        assertEquals(View.INVISIBLE, q.findViewById(R.id.ans4).getVisibility());
        // Next with nothing chosen
        q.findViewById(R.id.nxtBtn).performClick();
        assertEquals(main.getString(R.string.gus_no_ans), ShadowToast.getTextOfLatestToast());
        SweetAlertDialog d = answer(q, R.id.ans1);
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, d.getAlerType());
        assertEquals(main.getString(R.string.gus_alert_correct), d.getTitleText());
        // A right answer scores 3, so the question line reads 3 and the running total 3.
        assertEquals(main.getString(R.string.gus_alert_qus) + 3 + "\n" + main.getString(R.string.gus_alert_total) + 3, d.getContentText());
        ok(d);
        assertEquals("How many players does a football team field?", text(q, R.id.qstionText));
        // The second question is the last, so Next becomes Finish.
        assertEquals(main.getString(R.string.gus_fnsh_btn), ((Button) q.findViewById(R.id.nxtBtn)).getText().toString());
        d = answer(q, R.id.ans1);
        assertEquals(SweetAlertDialog.ERROR_TYPE, d.getAlerType());
        assertEquals(main.getString(R.string.gus_alert_wrong), d.getTitleText());
        // A wrong answer scores 1, so the running total becomes 3 + 1 = 4.
        assertEquals(main.getString(R.string.gus_alert_qus) + 1 + "\n" + main.getString(R.string.gus_alert_total) + 4, d.getContentText());
        ok(d);
        waitFor(() -> shown(main) instanceof CompetitionsFragment);
        // the server scored both answers: 3 for the right one, 1 for the wrong one
        JSONArray pts = server(API + "getUserPoints&user_id=" + uid).getJSONArray("dataObject");
        assertEquals("4", pts.getJSONObject(0).getString("points"));
    }

    @Test
    public void aCompetitionWithNoQuestionsLeftShowsNoQuestions() throws Exception {
        signInNew();
        MainActivity main = openMain();
        View q = openCompetition(main, 1);
        // This competition has a single question, so the button reads Finish at once.
        assertEquals(main.getString(R.string.gus_fnsh_btn), ((Button) q.findViewById(R.id.nxtBtn)).getText().toString());
        SweetAlertDialog d = answer(q, R.id.ans2);
        assertEquals(main.getString(R.string.gus_alert_correct), d.getTitleText());
        ok(d);
        waitFor(() -> shown(main) instanceof CompetitionsFragment);
        // Reopening after answering finds no unanswered questions: the no-questions text shows and
        // Next is hidden.
        rows(main, R.id.recCompCat).getChildAt(1).performClick();
        waitFor(() -> shown(main) instanceof QuestionsFragment && shown(main).getView() != null);
        View empty = shown(main).getView();
        assertEquals(main.getString(R.string.no_qus_msg), text(empty, R.id.noComp));
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.nxtBtn).getVisibility());
    }

    @Test
    public void surveyVoteIsCountedAndThanked() throws Exception {
        String uid = signInNew();
        MainActivity main = openMain();
        nav(main, R.id.nav_survey);
        assertTrue(shown(main) instanceof SurveyFragment);
        ListView list = shown(main).getView().findViewById(R.id.pollList);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("Which phone brand do you prefer?", ((TextView) list.getChildAt(0)).getText().toString());
        // The current vote count of the first answer of poll index 1 is read before voting, so the
        // test holds however many votes that answer already has.
        int before = server(API + "getPolls").getJSONArray("dataObject").getJSONObject(1).getJSONArray("answers").getJSONObject(0).getInt("count");
        // The list row at index 1 opens that poll, whose answers are shown in a MaterialDialog.
        list.performItemClick(list.getChildAt(1), 1, 1);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Would you like more auctions?", d.getTitleView().getText().toString());
        waitFor(() -> d.getRecyclerView().getChildCount() == 2);
        // Picking the first answer sends the vote. The count must grow by one and the server must
        // record the user's answer.
        d.getRecyclerView().getChildAt(0).performClick();
        assertEquals(main.getString(R.string.thanks_msg), alert().getTitleText());
        JSONObject poll = server(API + "getPolls&user_id=" + uid).getJSONArray("dataObject").getJSONObject(1);
        assertEquals(before + 1, poll.getJSONArray("answers").getJSONObject(0).getInt("count"));
        assertEquals("4", poll.getString("user_answer"));
    }

    @Test
    public void newsListsSliderAndRowsAndARowOpensDetails() {
        MainActivity main = openMain();
        nav(main, R.id.nav_news);
        assertTrue(shown(main) instanceof NewsListFragment);
        ViewPager slider = shown(main).getView().findViewById(R.id.newsPagerBanner);
        RecyclerView rec = rows(main, R.id.newsRec);
        // The slider's two pages and the rows load apart, so both are awaited.
        waitFor(() -> slider.getAdapter() != null && slider.getAdapter().getCount() == 2);
        assertEquals("New phones in store", text(rec.getChildAt(0), R.id.newsTitle));
        waitFor(() -> ((ImageView) rec.getChildAt(0).findViewById(R.id.newsImage)).getDrawable() != null);
        // The second row opens its details, with title, text and banner image.
        rec.getChildAt(1).performClick();
        waitFor(() -> shown(main) instanceof NewsDetailsFragment);
        View d = shown(main).getView();
        assertEquals("Weekly auction", text(d, R.id.newsDetTitle));
        assertEquals("Buy an auction code and bid on this week's PlayStation.", text(d, R.id.newsDetDes));
        waitFor(() -> ((ImageView) d.findViewById(R.id.newsImageBanner)).getDrawable() != null);
    }

    /** Taps a push notification: the system launches SplashActivity with its extras (a returning user: no first-run music). */
    private static MainActivity push(String... extras) {
        // Storing the isFirstTime key marks a returning user, so the splash skips the first-run
        // music.
        RuntimeEnvironment.getApplication().getSharedPreferences(SplashActivity.mypreference, 0).edit()
                .putString(SplashActivity.isFirstTime, SplashActivity.isFirstTime).commit();
        MainActivity main = startApp(extras);
        waitFor(() -> true);
        return main;
    }

    /** Runs the main looper's clock on, for the screens that click the pushed row after a delay. */
    private static void later() {
        // 600 ms covers the delay before the pushed row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void pushOfCompetitionOpensTheNamedCompetition() throws Exception {
        signInNew();
        // The extras name a competition (id 2). The list opens first, and after the delay the row
        // for id 2 is clicked.
        MainActivity main = push("MessageType", "2", "id", "2", "text", "New quiz");
        assertTrue(shown(main) instanceof CompetitionsFragment);
        rows(main, R.id.recCompCat);
        later();
        waitFor(() -> shown(main) instanceof QuestionsFragment);
        assertEquals("Which company makes the Galaxy phones?", text(shown(main).getView(), R.id.qstionText));
    }

    @Test
    public void pushOfNewsOpensTheNamedNews() throws Exception {
        signInNew();
        // The extras name a news item (id 2). The list opens first, and after the delay the
        // details of id 2 open.
        MainActivity main = push("MessageType", "6", "id", "2", "text", "News");
        assertTrue(shown(main) instanceof NewsListFragment);
        rows(main, R.id.newsRec);
        later();
        waitFor(() -> shown(main) instanceof NewsDetailsFragment);
        assertEquals("Weekly auction", text(shown(main).getView(), R.id.newsDetTitle));
    }

    @Test
    public void pushesOfQuizSurveyAndProfileOpenOnlyForASignedInUser() throws Exception {
        // Signed out, this push stays on Home. The same push opens Competitions once signed in,
        // and the other two open Survey and Profile.
        assertTrue(shown(push("MessageType", "5", "id", "1", "text", "Quiz")) instanceof HomeFragment);
        signInNew();
        assertTrue(shown(push("MessageType", "5", "id", "1", "text", "Quiz")) instanceof CompetitionsFragment);
        assertTrue(shown(push("MessageType", "3", "id", "1", "text", "Poll")) instanceof SurveyFragment);
        assertTrue(shown(push("MessageType", "4", "id", "1", "text", "Profile")) instanceof ProfileFragment);
    }

    @Test
    public void pushedAdvertisementOpensItsProduct() {
        MainActivity main = push("MessageType", "1", "product_id", "101", "product_image", "http://shop.example/media/catalog/product/101.jpg");
        Dialog ad = null;
        // The advertisement is the last shown dialog that is not a SweetAlertDialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (!(d instanceof SweetAlertDialog)) ad = d;
        assertTrue(ad.isShowing());
        // The advertisement image is the first child of the dialog's content view; tapping it
        // opens product 101.
        ImageView image = (ImageView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> image.getDrawable() != null);
        image.performClick();
        waitFor(() -> shown(main) instanceof ItemReviewFragment);
        assertEquals(101, shown(main).getArguments().getInt("itemId"));
    }

    /** Offline, the competitions and the news lists hide their spinners and say so; so do no competitions and refused news. */
    @Test
    public void competitionsAndNewsOfflineOrRefusedLeaveNoSpinner() throws Exception {
        signInNew();
        MainActivity main = openMain();
        // Each list fails once offline and must hide its spinner.
        failsOffline(() -> nav(main, R.id.nav_competitions));
        failsOffline(() -> nav(main, R.id.nav_news));
        // A 200 status with an empty data list means no competitions, and the spinner must still
        // be hidden.
        answering("203.0.113.10", 200, "{\"status\":\"200\",\"dataObject\":[]}", () -> {
            nav(main, R.id.nav_competitions);
            waitFor(() -> dialogGone());
        });
        // A refused reply with a msg field hides the spinner and toasts that msg as sent.
        answering("203.0.113.10", 200, "{\"status\":\"404\",\"msg\":\"No news\"}", () -> {
            nav(main, R.id.nav_news);
            waitFor(() -> dialogGone() && "No news".equals(toast()));
        });
    }

    @Test
    public void questionsOfflineSayNetworkErrorAndTheAnswerIsSentAgain() throws Exception {
        signInNew();
        MainActivity main = openMain();
        nav(main, R.id.nav_competitions);
        RecyclerView rec = rows(main, R.id.recCompCat);
        offline(() -> {
            // Offline, opening a competition raises the network error, though the questions screen
            // is still shown.
            netError(() -> rec.getChildAt(0).performClick());
            View q = shown(main).getView();
            ((RadioButton) q.findViewById(R.id.ans1)).setChecked(true);
            // Sending the answer offline also fails, and the checked answer stays checked for a
            // later try.
            netError(() -> q.findViewById(R.id.nxtBtn).performClick());
        });
        // Back online, Next sends the same answer again and it is scored right.
        shown(main).getView().findViewById(R.id.nxtBtn).performClick();
        assertEquals(main.getString(R.string.gus_alert_correct), alert().getTitleText());
    }

    /** On a short screen the pushed item (the second) is below the first row: it is scrolled to and opened. */
    @Test
    @Config(qualifiers = "h150dp")
    public void pushesOfARowBelowTheFoldOpenIt() throws Exception {
        signInNew();
        MainActivity main = push("MessageType", "2", "id", "2", "text", "New quiz");
        // Rows are not all laid out on a 150dp screen, so only the adapter is awaited, and the
        // pushed second row must be scrolled to before it opens.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.recCompCat)).getAdapter() != null);
        later();
        waitFor(() -> shown(main) instanceof QuestionsFragment);
        assertEquals("Which company makes the Galaxy phones?", text(shown(main).getView(), R.id.qstionText));
        // A second push starts a new activity, which is checked the same way for news.
        MainActivity news = push("MessageType", "6", "id", "2", "text", "News");
        waitFor(() -> ((RecyclerView) news.findViewById(R.id.newsRec)).getAdapter() != null);
        later();
        waitFor(() -> shown(news) instanceof NewsDetailsFragment);
        assertEquals("Weekly auction", text(shown(news).getView(), R.id.newsDetTitle));
    }

    /** Opens the drawer's item and goes Back before any reply is handled; waits for the screen's n requests tagged tag to end. */
    static void backBeforeReplies(MainActivity main, int item, String tag, int n) throws Exception {
        // The queue is a private field of AppSingleton, so it is read by reflection to attach a
        // listener.
        Field queue = AppSingleton.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        AtomicInteger done = new AtomicInteger();
        ((RequestQueue) queue.get(AppSingleton.getInstance(main))).addRequestFinishedListener(r -> {
            if (tag.equals(r.getTag())) done.incrementAndGet();
        });
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The fragment transaction runs now, so the screen is added and its requests are sent
        // before Back pops it.
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().popBackStackImmediate();
        // The wait holds until all n tagged requests have finished, so any reply has been handled
        // before the caller checks the screen.
        waitFor(() -> done.get() == n);
    }

    @Test
    public void competitionsReplyAfterBackIsDropped() throws Exception {
        signInNew();
        MainActivity main = openMain();
        // The competitions screen makes one tagged request. After Back, its reply must leave Home
        // showing.
        backBeforeReplies(main, R.id.nav_competitions, CompetitionsFragment.REQUEST_TAG, 1);
        assertTrue(shown(main) instanceof HomeFragment);
    }
}
