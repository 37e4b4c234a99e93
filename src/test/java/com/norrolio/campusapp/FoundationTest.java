/*
 * Checks the app's base layer against a local HTTP server that AppTestSupport starts before each
 * test and stops after it. The areas covered are signing in and storing the returned credentials,
 * how refusals reach a RequestComplete callback, and how an event listing splits into today,
 * future and past for each role. It also checks that candidate data survives JSON parsing, a
 * Parcel round trip and the local store. The private helpers turn the callback-based ApiHandler
 * and EventFilter into blocking calls by polling AppTestSupport.waitFor until a callback has
 * filled in a result.
 */
package com.norrolio.campusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.widget.FrameLayout;

import com.norrolio.campusapp.model.candidateModel.AmcatSubSecScore;
import com.norrolio.campusapp.model.candidateModel.Candidate;
import com.norrolio.campusapp.model.candidateModel.CandidateContact;
import com.norrolio.campusapp.model.candidateModel.RoundScore;
import com.norrolio.campusapp.model.eventModel.Event;
import com.norrolio.campusapp.model.eventModel.Schedule;
import com.norrolio.campusapp.model.userModel.User;
import com.norrolio.campusapp.network.ApiHandler;
import com.norrolio.campusapp.persister.CandidatePersister;
import com.norrolio.campusapp.persister.UserCredentialPersister;
import com.norrolio.campusapp.utility.EventFilter;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Sign-in, the signature check, and the event and candidate parsers against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    /**
     * Robolectric application context, used by the credential and candidate stores and to build
     * the view that Event.parseResponse takes.
     */
    private Context app;

    @Before
    public void setUp() {
        // Each test gets its own server run, paired with stopServer in tearDown.
        AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void loginGivesAUserThatIsStored() throws Exception {
        // Flows.logIn hands back the User the server returned; the rest of the test checks that
        // the same token and secret were written to the credential store.
        User user = Flows.logIn("ivan@campus.test", "ivan@123");
        assertEquals(11, user.getUserId());
        assertEquals(User.INTERVIEWER, user.getUserType());
        // Later signed calls read the user from this store, as the bad-signature case in the next
        // test shows, so both token and secret must come back unchanged.
        User stored = UserCredentialPersister.getUser(app);
        assertEquals(user.getApiSpecificToken(), stored.getApiSpecificToken());
        assertEquals(user.getApiSecretKey(), stored.getApiSecretKey());
    }

    @Test
    public void refusalsCarryTheServerStatusAndMessage() throws Exception {
        // On a refusal only requestFailed fires, so success stays null and the ResponseObject in
        // failure carries the server's status code and message.
        Result wrongPassword = call(r -> ApiHandler.Login("ivan@campus.test", "wrong", this, r));
        assertNull(wrongPassword.success);
        assertEquals(401, wrongPassword.failure.getApiStatusCode());
        assertEquals("Invalid email or password", wrongPassword.failure.getMessage());

        // a stored user whose secret is not the one the server gave signs every call wrongly
        User user = Flows.logIn("ivan@campus.test", "ivan@123");
        // Storing a user with a secret the server did not issue makes the next call signed from
        // the store fail with 401. getEventDetails takes only the context, so it must read the
        // stored user.
        user.setApiSecretKey("not-the-secret");
        assertTrue(UserCredentialPersister.setUser(app, user));
        Result badSignature = call(r -> ApiHandler.getEventDetails(app, this, r));
        assertNull(badSignature.success);
        assertEquals(401, badSignature.failure.getApiStatusCode());
        assertEquals("The request signature does not match", badSignature.failure.getMessage());
    }

    @Test
    public void eventListingFallsIntoTodayFutureAndPast() throws Exception {
        Flows.logIn("bina@campus.test", "bina@123");
        // The response fetched for Bina is parsed into Event objects; a detached FrameLayout fills
        // the view argument the parser asks for.
        List<Event> events = Event.parseResponse(Flows.fetch(r -> ApiHandler.getEventDetails(app, this, r)), new FrameLayout(app));
        assertEquals(5, events.size());

        // Bina interviews in 1001, 1002, 1004, 1005 (access 4 or 2) and supervises 1001, 1003-1005 (4 or 3)
        Schedule interviewer = filter(events, 1);
        assertEquals(List.of(1001, 1002), ids(interviewer.getTodayEvent()));
        assertEquals(List.of(1002, 1004), ids(interviewer.getFutureEvent()));
        assertEquals(List.of(1005), ids(interviewer.getPastEvent()));
        Schedule supervisor = filter(events, 2);
        assertEquals(List.of(1001, 1003), ids(supervisor.getTodayEvent()));
        assertEquals(List.of(1004), ids(supervisor.getFutureEvent()));
        assertEquals(List.of(1005), ids(supervisor.getPastEvent()));
    }

    @Test
    public void candidateKeepsScoresAndRegistrationThroughAParcel() throws Exception {
        Flows.logIn("ivan@campus.test", "ivan@123");
        Candidate parsed = Flows.lookUp(1001, "asha.rao@mail.test");

        // Writing and reading back through a Parcel is how the candidate travels between screens
        // in intent extras.
        Parcel parcel = Parcel.obtain();
        parsed.writeToParcel(parcel, 0);
        // The write leaves the position at the end, so it must be rewound to 0 before
        // createFromParcel or the read would find no data.
        parcel.setDataPosition(0);
        Candidate candidate = Candidate.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // The same checks run on the parsed and the unparcelled candidate, so a field that
        // writeToParcel drops shows up as a failure on the second pass only.
        for (Candidate c : new Candidate[]{parsed, candidate}) {
            assertEquals(9001, c.getCandidatePublicId());
            assertEquals(4, c.getRoundScores().size());
            RoundScore technical = c.getRoundScoreWithProcessRoundId(103);
            assertEquals(2, technical.getResultStatus());
            assertEquals("Strong fundamentals", technical.getFeedback());
            assertEquals(3, technical.getEvaluations().size());
            assertEquals(13f, technical.getTotalMarks(), 0.001f);
            assertTrue(technical.getDocuments().containsKey("resume.pdf"));
            assertEquals("Bengaluru", c.getRoundScoreWithProcessRoundId(104).getFeedbackFormDetailsMap().get("location"));
            // The RoundScore copy constructor must carry the feedback form map as well as the
            // parcel does.
            assertEquals("Bengaluru", new RoundScore(c.getRoundScoreWithProcessRoundId(104)).getFeedbackFormDetailsMap().get("location"));
            assertEquals(3, c.getTestScores().size());
            assertEquals("English", c.getTestScores().get(0).getModuleName());
            assertEquals(72.5, c.getTestScores().get(0).getModuleScore(), 0.001);
            assertEquals(3, c.getRegistrationDetails().size());
            assertEquals("File Upload", c.getRegistrationDetails().get(2).getFieldType());
            assertTrue(c.getRegistrationDetails().get(2).getFieldValue().endsWith("asha_marksheet.png"));
        }

        // the local store gives the candidate back with its scores
        assertTrue(CandidatePersister.addCandidate(app, parsed) != -1);
        Candidate stored = CandidatePersister.getCandidates(app).get(0);
        assertEquals(9001, stored.getCandidatePublicId());
        assertEquals(4, stored.getRoundScores().size());
        assertEquals(72.5, stored.getTestScores().get(0).getModuleScore(), 0.001);
    }

    @Test
    public void subSectionScoresAndContactListsParseFromPlainJson() throws Exception {
        // The non-object entry "none" is skipped, so three array entries give two scores. A
        // missing subSectionScore reads as 0.
        List<AmcatSubSecScore> scores = AmcatSubSecScore.parse(new JSONArray(
                "[\"none\", {\"subSectionName\": \"Quant\", \"subSectionScore\": 72.35}, {\"subSectionName\": \"Verbal\"}]"));
        assertEquals(2, scores.size());
        assertEquals(72.35f, scores.get(0).getSubSectionScore(), 0f);
        assertEquals("Verbal", scores.get(1).getSubSectionName());
        assertEquals(0f, scores.get(1).getSubSectionScore(), 0f);
        // A null "list" yields an empty contact list rather than an error.
        assertTrue(CandidateContact.parseCandidateContact(new JSONObject("{\"list\": null}")).isEmpty());
    }

    /**
     * Sends one ApiHandler request with a fresh Result as its callback and blocks until either
     * callback has stored a response.
     */
    private static Result call(Consumer<RequestComplete> request) {
        Result result = new Result();
        request.accept(result);
        AppTestSupport.waitFor(() -> result.success != null || result.failure != null);
        return result;
    }

    /**
     * The one-element array lets the lambda assign the result. filter returns true when it takes
     * the work and hands the Schedule over through the callback, possibly later, hence the wait.
     */
    private static Schedule filter(List<Event> events, int type) {
        Schedule[] schedule = new Schedule[1];
        assertTrue(EventFilter.filter(events, type, s -> schedule[0] = s));
        AppTestSupport.waitFor(() -> schedule[0] != null);
        return schedule[0];
    }

    /**
     * Keeps list order, so the schedule assertions check ordering as well as membership.
     */
    private static List<Integer> ids(List<Event> events) {
        List<Integer> ids = new ArrayList<>();
        for (Event event : events) {
            ids.add(event.getEventId());
        }
        return ids;
    }

    /**
     * Records whichever callback fires; call treats a non-null field as completion.
     */
    private static final class Result implements RequestComplete {
        ResponseObject success;
        ResponseObject failure;

        @Override
        public void requestSuccess(ResponseObject responseObject) {
            success = responseObject;
        }

        @Override
        public void requestFailed(ResponseObject responseObject) {
            failure = responseObject;
        }
    }
}
