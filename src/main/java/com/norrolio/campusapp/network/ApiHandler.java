/*
 * Builds and dispatches the campus backend requests as static methods. Each method composes a URL
 * from a base address, a division segment and an action name, asks RequestParamsGenerator for the
 * request parameters, and hands them to ApiCall.stringRequest with a shared retry policy and the
 * caller's RequestComplete callback. Most methods first load the stored User through
 * UserCredentialPersister and send nothing when it is absent, reporting that through a boolean, a
 * null StringRequest or simply nothing. The login, OTP and password-reset calls need no stored
 * user and always send. The class holds no mutable state of its own; the only ordering it relies
 * on is that a User has been persisted before the user-bound methods will send anything.
 */
package com.norrolio.campusapp.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.norrolio.campusapp.model.candidateModel.Candidate;
import com.norrolio.campusapp.model.candidateModel.RoundScore;
import com.norrolio.campusapp.model.userModel.User;
import com.norrolio.campusapp.network.networkUtil.RequestParamsGenerator;
import com.norrolio.campusapp.persister.UserCredentialPersister;
import com.norrolio.commonslib.network.ApiCall;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.network.request.StringRequest;

import java.util.HashMap;
import java.util.List;

/**
 * All members are static, so callers use the class directly and there is no per-instance
 * configuration.
 */
public class ApiHandler {

    /**
     * Read once at class initialisation from the campus.base.url system property, falling back to
     * a built-in default. Setting the property after the class has loaded has no effect, because
     * the value is cached in this static final field. Every URL below has the form BASE_URL + "/"
     * + division + "/" + action.
     */
    private static final String BASE_URL = System.getProperty("campus.base.url", "https://backend.example/campus");
    /**
     * Division constants are the first path segment after BASE_URL and are inserted verbatim,
     * including their differing letter case. USER_DIVISION serves the login, OTP and
     * password-reset calls, which do not require a stored user.
     */
    private static final String USER_DIVISION = "Auth";
    private static final String EVENT_DIVISION = "event";
    private static final String PROCESS_DIVISION = "Process";
    private static final String CANDIDATE_DIVISION = "Candidate";
    private static final String REPORT = "Report";

    /**
     * Action names form the last path segment; for example CANDIDATE_DIVISION with
     * GET_CANDIDATE_DETAILS yields BASE_URL + "/Candidate/getCandidateDetails".
     * SET_CANDIDATE_DETAILS is shared by three methods that differ only in the parameters they
     * build.
     */
    private static final String PROCESS_DETAILS = "getProcessDetails";
    private static final String LOGIN = "login";
    private static final String EVENT_LISTING = "getEventListing";
    private static final String GET_REGISTRATION_FORM = "getRegistrationFormDetails";
    private static final String GET_CANDIDATE_DETAILS = "getCandidateDetails";
    private static final String SET_CANDIDATE_DETAILS = "saveCandidateDetails";
    private static final String UPLOAD_CANDIDATE_DOCUMENTS = "uploadCandidateDocuments";
    private static final String GET_CANDIDATE_REPORT = "getCandidateReport";
    private static final String GET_EVENT_CANDIDATE_LIST = "getEventCandidateList";
    private static final String GET_EVENT_PANEL_LIST = "getEventPanelList";
    private static final String GET_EVENT_REPORT = "getEventReport";
    private static final String GET_CANDIDATE_DOCUMENTS = "getCandidateDocuments";
    private static final String SEND_OTP = "sendOtp";
    private static final String RESET_PASSWORD = "resetPassword";
    private static final String SAVE_CANDIDATE_FINAL_STATUS = "saveCandidateFinalStatus";


    /**
     * Returns true once the request has been handed to ApiCall, which says nothing about whether
     * the server later succeeds. False means no User was stored, and in that case requestComplete
     * is never passed on, so this call produces no callback at all.
     */
    public static boolean getRegistrationFormDetails(String formId, Object tag, Context context, RequestComplete requestComplete) {
        boolean hasSent = false;
        String url = BASE_URL + "/" + PROCESS_DIVISION + "/" + GET_REGISTRATION_FORM;
        // The stored user is looked up on every call rather than cached here, so a change to the
        // persisted credentials takes effect on the very next request.
        User user = UserCredentialPersister.getUser(context);
        if (user != null) {
            RequestParams registrationForm = RequestParamsGenerator.getRegistrationFormParams(
                    url,
                    formId,
                    tag,
                    user);
            // Uses the no-argument retry policy, that is a 40000 ms initial timeout with Volley's
            // default retry count and backoff.
            ApiCall.stringRequest(registrationForm, getRetryPolicy(), requestComplete);
            hasSent = true;
        }
        return hasSent;
    }

    /**
     * Sends without checking for a stored user, since the credentials come straight from the
     * arguments. There is no return value, so the callback is the caller's only signal of the
     * outcome.
     */
    public static void Login(String userName, String password, Object tag, RequestComplete requestComplete) {
        String url = BASE_URL + "/" + USER_DIVISION + "/" + LOGIN;
        RequestParams loginParams = RequestParamsGenerator.getLoginRequestParams(
                url,
                tag,
                userName,
                password
        );
        ApiCall.stringRequest(loginParams, getRetryPolicy(), requestComplete);
    }

    /**
     * Same contract as getRegistrationFormDetails: false only when no user is persisted.
     */
    public static boolean getEventDetails(Context context, Object tag, RequestComplete requestComplete) {
        boolean hasSent = false;
        String url = BASE_URL + "/" + EVENT_DIVISION + "/" + EVENT_LISTING;
        User user = UserCredentialPersister.getUser(context);
        if (user != null) {
            RequestParams eventDetailParams = RequestParamsGenerator.getEventDetailRequestParams(
                    url,
                    tag,
                    user
            );
            ApiCall.stringRequest(eventDetailParams, getRetryPolicy(), requestComplete);
            hasSent = true;
        }

        return hasSent;
    }

    /**
     * processId is passed through unchecked, so 0 or a negative id still produces a request.
     */
    public static boolean getProcessDetails(Context context, int processId, Object tag, RequestComplete requestComplete) {
        boolean hasSent = false;
        String url = BASE_URL + "/" + PROCESS_DIVISION + "/" + PROCESS_DETAILS;
        User user = UserCredentialPersister.getUser(context);
        if (user != null) {
            RequestParams processDetailParams = RequestParamsGenerator.getProcessDetailsRequestParams(
                    url,
                    processId,
                    tag,
                    user
            );
            ApiCall.stringRequest(processDetailParams, getRetryPolicy(), requestComplete);
            hasSent = true;
        }
        return hasSent;
    }

    /**
     * searchString and searchType go unchanged to the parameter generator; this method does not
     * interpret or validate either of them.
     */
    public static boolean getCandidateDetail(Context context, String searchString, int eventId, int searchType, Object tag, RequestComplete requestComplete) {
        boolean hasSent = false;
        String url = BASE_URL + "/" + CANDIDATE_DIVISION + "/" + GET_CANDIDATE_DETAILS;
        User user = UserCredentialPersister.getUser(context);
        if (user != null) {
            RequestParams candidateDetailParams = RequestParamsGenerator.getCandidateDetailRequestParams(
                    url,
                    searchString,
                    eventId,
                    searchType,
                    tag,
                    user
            );
            ApiCall.stringRequest(candidateDetailParams, getRetryPolicy(), requestComplete);
            hasSent = true;
        }
        return hasSent;
    }

    // Falls back to a 40 second timeout when none is given
    private static RetryPolicy getRetryPolicy(int timeOut) {
        // Any non-positive value selects 40000 ms. For example, getRetryPolicy(-5) and
        // getRetryPolicy(0) both give a 40000 ms initial timeout, while getRetryPolicy(15000)
        // keeps 15000. The retry count and backoff multiplier stay at Volley's DefaultRetryPolicy
        // defaults.
        if (timeOut <= 0) {
            timeOut = 40000;
        }
        return new DefaultRetryPolicy(timeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * Every request in this class uses this no-argument form, so all of them share the same
     * 40-second timeout. The int overload is reached only through here.
     */
    private static RetryPolicy getRetryPolicy() {
        return getRetryPolicy(0);
    }

    /**
     * Requests a code for username without needing a stored user. Nothing is returned, so the
     * caller learns the outcome only through requestComplete.
     */
    public static void sendOTP(String username, Object tag, RequestComplete requestComplete) {
        String url = BASE_URL + "/" + USER_DIVISION + "/" + SEND_OTP;
        RequestParams params = RequestParamsGenerator.getOTP(url, username, tag);
        ApiCall.stringRequest(params, getRetryPolicy(), requestComplete);
    }

    /**
     * newPassword and pin are forwarded together as they are; nothing here checks either value.
     */
    public static void resetPassword(String newPassword, String pin, Object tag,RequestComplete requestComplete){
        String url = BASE_URL+"/"+USER_DIVISION+"/"+RESET_PASSWORD;
        RequestParams params = RequestParamsGenerator.resetPassword(url, newPassword, pin, tag);
        ApiCall.stringRequest(params,getRetryPolicy(),requestComplete);
    }

    /**
     * roundScore supplies the round id, result status, feedback and evaluations. It must therefore
     * be non-null whenever a user is stored, or building the parameters throws a
     * NullPointerException before anything is sent. When no user is stored, roundScore is never
     * touched.
     */
    public static boolean setCandidateDetail(Context context, long candidatePublicId, int eventId, String startTime, String endTime, RoundScore roundScore, Object tag, String candidateTag, RequestComplete requestComplete) {
        boolean hasSent = false;
        String url = BASE_URL + "/" + CANDIDATE_DIVISION + "/" + SET_CANDIDATE_DETAILS;
        User user = UserCredentialPersister.getUser(context);
        if (user != null) {
            // startTime and endTime are forwarded as strings without parsing, so their format is
            // whatever the caller and the generator agree on.
            RequestParams candidateDetailParams = RequestParamsGenerator.setCandidateDetailRequestParams(
                    url,
                    candidatePublicId,
                    eventId,
                    roundScore.getProcessRoundId(),
                    startTime,
                    endTime,
                    roundScore.getResultStatus(),
                    roundScore.getFeedback(),
                    roundScore.getEvaluations(),
                    tag,
                    user,
                    candidateTag
            );
            ApiCall.stringRequest(candidateDetailParams, getRetryPolicy(), requestComplete);
            hasSent = true;
        }
        return hasSent;
    }

    /**
     * Posts to the same save endpoint as setCandidateDetail. Instead of a RoundScore, it takes the
     * round id and a key/value map of form answers directly.
     */
    public static boolean saveFeedbackFormDetail(Context context, long candidatePublicId, int eventId, int processRoundId, HashMap<String, String> feedbackFormDetails, String startTime, String endTime, Object tag, RequestComplete requestComplete) {
        boolean hasSent = false;
        String url = BASE_URL + "/" + CANDIDATE_DIVISION + "/" + SET_CANDIDATE_DETAILS;
        User user = UserCredentialPersister.getUser(context);
        if (user != null) {
            RequestParams saveFeedbackFormParams = RequestParamsGenerator.saveFeedbackFormRequestParams(
                    url,
                    user,
                    candidatePublicId,
                    eventId,
                    processRoundId,
                    feedbackFormDetails,
                    startTime,
                    endTime,
                    tag
            );
            ApiCall.stringRequest(saveFeedbackFormParams, getRetryPolicy(), requestComplete);
            hasSent = true;
        }
        return hasSent;
    }

    /**
     * Also targets the save endpoint, but carries a whole list of selected candidates in one
     * request instead of a single candidate id. The list is passed through as it is, including
     * when it is empty.
     */
    public static boolean endGroupDiscussion(Context context, int eventId, int processRoundId, String startTime, String endTime,
                                             List<Candidate> selectedCandidateList, Object tag, RequestComplete requestComplete) {
        boolean hasSent = false;
        String url = BASE_URL + "/" + CANDIDATE_DIVISION + "/" + SET_CANDIDATE_DETAILS;
        User user = UserCredentialPersister.getUser(context);
        if (user != null) {
            RequestParams endGroupDiscussionParams = RequestParamsGenerator.endGroupDiscussionRequestParams(
                    url,
                    eventId,
                    processRoundId,
                    startTime,
                    endTime,
                    selectedCandidateList,
                    tag,
                    user
            );
            ApiCall.stringRequest(endGroupDiscussionParams, getRetryPolicy(), requestComplete);
            hasSent = true;
        }
        return hasSent;
    }

    /**
     * Returns the StringRequest produced by ApiCall so the caller can keep a handle on the upload,
     * or null when no user is stored. Null is the only failure signal, so callers must check for
     * it before using the result. Here candidatePublicId is a String rather than the long used by
     * setCandidateDetail, and userName is sent in addition to the stored User.
     */
    public static StringRequest uploadCandidateDocument(Context context, int eventId, String candidatePublicId, int processRoundId, Object file, String userName,
                                                        Object tag, HashMap<String, String> selectedFilters,String startDate,String endDate, RequestComplete requestComplete) {
        StringRequest req = null;
        String url = BASE_URL + "/" + CANDIDATE_DIVISION + "/" + UPLOAD_CANDIDATE_DOCUMENTS;
        User user = UserCredentialPersister.getUser(context);
        if (user != null) {
            RequestParams uploadCandidateDocumentParams = RequestParamsGenerator.getUploadDocumentRequestParams(
                    url,
                    eventId,
                    candidatePublicId,
                    processRoundId,
                    file,
                    userName,
                    tag,
                    user,
                    selectedFilters,
                    startDate,
                    endDate
            );
            req = ApiCall.stringRequest(uploadCandidateDocumentParams, getRetryPolicy(), requestComplete);
        }
        return req;
    }

    /**
     * Only sends the request; handling whatever content comes back is left entirely to
     * requestComplete.
     */
    public static boolean downloadCandidateReport(Context context, long candidateId, int reportId, Object tag, RequestComplete requestComplete) {
        boolean hasSent = false;
        String url = BASE_URL + "/" + CANDIDATE_DIVISION + "/" + GET_CANDIDATE_REPORT;
        User user = UserCredentialPersister.getUser(context);
        if (user != null) {
            RequestParams downloadCandidateReportParams = RequestParamsGenerator.getDownloadCandidateReportRequestParams(
                    url,
                    candidateId,
                    reportId,
                    tag,
                    user
            );
            ApiCall.stringRequest(downloadCandidateReportParams, getRetryPolicy(), requestComplete);
            hasSent = true;
        }
        return hasSent;
    }

    /**
     * offset and limit are passed unchecked, so negative or zero values are not rejected here. The
     * method returns the StringRequest, or null when no user is stored, just like
     * uploadCandidateDocument.
     */
    public static StringRequest getEventCandidateList(Context context, int eventId, int offset, int limit,
                                                      String startDate, String endDate, String finalStatus,
                                                      HashMap<String, String> filters, String searchQuery, Object tag, RequestComplete requestComplete){
        StringRequest req = null;
        // The report listings are built under the Report division rather than the Candidate or
        // event divisions.
        String url = BASE_URL+"/"+REPORT+"/"+GET_EVENT_CANDIDATE_LIST;
        User user = UserCredentialPersister.getUser(context);
        if(user!=null){
            RequestParams params = RequestParamsGenerator.getEventCandidateListRequestParams(
                    url,
                    eventId,
                    offset,
                    limit,
                    finalStatus,
                    filters,
                    startDate,
                    endDate,
                    searchQuery,
                    tag,
                    user
            );
            req = ApiCall.stringRequest(params,getRetryPolicy(),requestComplete);
        }
        return req;
    }

    /**
     * userId is a caller-supplied string sent alongside the stored User, so the two are not tied
     * together here. hideCandidateList is forwarded as it is.
     */
    public static boolean getEventReport(Context context, int eventId, boolean hideCandidateList, String userId,  Object tag, RequestComplete requestComplete){
        boolean hasSent = false;
        String url = BASE_URL+"/"+REPORT+"/"+GET_EVENT_REPORT;
        User user = UserCredentialPersister.getUser(context);
        if(user!=null){
            RequestParams params = RequestParamsGenerator.getEventReportRequestParams(
                    url,
                    eventId,
                    hideCandidateList,
                    userId,
                    tag,
                    user
            );
            ApiCall.stringRequest(params,getRetryPolicy(),requestComplete);
            hasSent = true;
        }
        return hasSent;
    }

    /**
     * Follows the same send-or-false contract as the other user-bound lookups.
     */
    public static boolean getEventPanelList(Context context, int eventId, Object tag, RequestComplete requestComplete){
        boolean hasSent = false;
        String url = BASE_URL+"/"+REPORT+"/"+GET_EVENT_PANEL_LIST;
        User user =  UserCredentialPersister.getUser(context);
        if(user!=null){
            RequestParams params = RequestParamsGenerator.getEventPanelListRequestParams(
                    url,
                    eventId,
                    tag,
                    user
            );
            ApiCall.stringRequest(params,getRetryPolicy(),requestComplete);
            hasSent = true;
        }
        return hasSent;
    }

    /**
     * Needs both the event id and the candidate id, and sends only when a user is stored.
     */
    public static boolean getCandidateDocuments (Context context, int eventId,long candidateId, Object tag, RequestComplete requestComplete){
        boolean hasSent = false;
        String url = BASE_URL+"/"+CANDIDATE_DIVISION+"/"+GET_CANDIDATE_DOCUMENTS;
        User user = UserCredentialPersister.getUser(context);
        if(user!=null){
            RequestParams params = RequestParamsGenerator.getCandidateDocumentsParams(
                    url,
                    eventId,
                    candidateId,
                    tag,
                    user
            );
            ApiCall.stringRequest(params,getRetryPolicy(),requestComplete);
            hasSent = true;
        }
        return hasSent;
    }


    /**
     * Returns nothing, so when no user is stored the call silently does nothing and
     * requestComplete is never called. Callers that need to know whether it sent must check
     * UserCredentialPersister themselves.
     */
    public static void saveCandidateFinalStatus(Context context, int eventId, String candidateTag, String finalStatus,
                                                String candidateIds, String startDate, String endDate,
                                                HashMap<String, String> selectedFilters, Object tag, RequestComplete requestComplete){
        String url = BASE_URL+"/"+CANDIDATE_DIVISION+"/"+SAVE_CANDIDATE_FINAL_STATUS;
        User user = UserCredentialPersister.getUser(context);
        if(user!=null){
            // The interviewer id sent is always the stored user's own id, never a caller-supplied
            // value.
            int interviewerId = user.getUserId();
            // candidateIds is a single String, so several ids, if any, must already be combined by
            // the caller before this call.
            RequestParams params = RequestParamsGenerator.getcandidateFinalStatusParams(
                    url,
                    eventId,
                    candidateTag,
                    interviewerId,
                    finalStatus,
                    candidateIds,
                    user,
                    startDate,
                    endDate,
                    selectedFilters,
                    tag
            );
            ApiCall.stringRequest(params,getRetryPolicy(),requestComplete);
        }
    }
}
