/*
 * Builds the RequestParams objects that the app's network calls send, always as POST with the
 * payload string from ParamGenerator stored under the single form key "data". Login, OTP and
 * password-reset requests take no User and go out with a null header map. Every other public
 * method routes through getPostRequestParams, which adds the user's API token and a signature
 * computed over that same params map, the URL and the method name. Because the signature covers
 * the params map, nothing may be added to that map after signing. The requestTag is not
 * interpreted here; it is handed on to RequestParams, and a few payload builders also receive it.
 */
package com.norrolio.campusapp.network.networkUtil;

import com.android.volley.Request;
import com.norrolio.campusapp.model.candidateModel.Candidate;
import com.norrolio.campusapp.model.processModel.Evaluation;
import com.norrolio.campusapp.model.userModel.User;
import com.norrolio.commonslib.network.params.RequestParams;
import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.commonslib.utils.ApiSignature;

import java.util.HashMap;
import java.util.List;

/**
 * Responsible for generating request params for any request.
 *
 */
public class RequestParamsGenerator {

    /**
     * Every request body carries exactly one entry under this key; its value is the whole
     * serialized payload string.
     */
    private static final String DATA = "data";
    /**
     * Header names used only by getPostRequestParams; the unsigned requests carry neither.
     */
    private static final String AUTH_TOKEN = "X-Api-AuthToken";
    private static final String SIGNATURE = "X-Api-Signature";

    /**
     * Login sends no headers because no user token exists yet.
     */
    public static RequestParams getLoginRequestParams(String loginUrl, Object requestTag, String emailId, String password){
        HashMap<String, String> params = new HashMap<>();
        String data = ParamGenerator.getLoginParam(emailId, password);
        params.put(DATA, data);
        // A null header map is how the unsigned requests are built; the signed ones pass a filled
        // map in this slot.
        return new RequestParams(Request.Method.POST, loginUrl, null, params, requestTag);
    }

    public static RequestParams getEventDetailRequestParams(String url, Object requestTag, User user) {
        String data = ParamGenerator.getEventDetailsParam(user);
        return getPostRequestParams(url, data, requestTag, user);

    }
    public static RequestParams getProcessDetailsRequestParams(String url, int processId, Object requestTag, User user) {
        String data = ParamGenerator.getProcessDetailsParams(processId);
        return getPostRequestParams(url, data, requestTag, user);

    }

    public static RequestParams getCandidateDetailRequestParams(String url, String searchString,
                                                  int eventId, int searchType, Object requestTag, User user) {
        String data = ParamGenerator.getCandidateDetailParams(searchString, eventId, searchType);
        return getPostRequestParams(url, data, requestTag, user);

    }

    /**
     * Shared path for every signed request: the token header plus a signature from
     * ApiSignature.createSignature over token, secret key, params, URL and "POST". The secret key
     * is used only as a signing input and is never placed in a header.
     */
    private static RequestParams getPostRequestParams(String url, String data, Object requestTag, User user) {
        HashMap<String, String> params = new HashMap<>();
        params.put(DATA,data);

        HashMap<String, String> header = new HashMap<>();
        // The user must be non-null; a null user throws NullPointerException here, before any
        // request object exists.
        header.put(AUTH_TOKEN,user.getApiSpecificToken());
        // Signed only after the params map is complete. The method string here and
        // Request.Method.POST at the return describe the same request and have to be changed
        // together.
        String apiSignature = ApiSignature.createSignature(user.getApiSpecificToken(), user.getApiSecretKey(),
                params, url, "POST");
        header.put(SIGNATURE, apiSignature);
        AMLog.d(url + " " + data + " " + user + " " + apiSignature);
        return new RequestParams(Request.Method.POST, url, header, params, requestTag);
    }

    /**
     * Takes only a username and no User, so like login it is sent without token or signature.
     */
    public static RequestParams getOTP(String url, String username, Object requestTag){
        HashMap<String, String> params = new HashMap<>();
        String data = ParamGenerator.getOTP(username);
        params.put(DATA, data);
        return new RequestParams(Request.Method.POST, url, null, params, requestTag);
    }

    /**
     * Carries the new password and OTP in the payload and, having no User, is sent unsigned.
     */
    public static RequestParams resetPassword(String url, String newPassword, String otp, Object requestTag){
        HashMap<String, String> params = new HashMap<>();
        String data = ParamGenerator.sendNewPassword(newPassword, otp);
        params.put(DATA, data);
        return new RequestParams(Request.Method.POST, url, null, params, requestTag);
    }

    public static RequestParams setCandidateDetailRequestParams(String setCandidateDetailUrl, long candidateId,
                int eventId, int processRoundId, String startDateTime, String endDateTime
            , int resultStatusId, String remarks, List<Evaluation> evaluation, Object requestTag, User user,String sessionId){
        // The user id comes from the same User that signs the request rather than from a separate
        // argument; sessionId is passed last to the payload builder.
        String data = ParamGenerator.setCandidateDetailParams(candidateId, user.getUserId(),
                eventId, processRoundId, startDateTime, endDateTime, resultStatusId, remarks, evaluation,sessionId);

        return getPostRequestParams(setCandidateDetailUrl, data, requestTag, user);
    }

    public static RequestParams saveFeedbackFormRequestParams(String url, User user, long candidatePublicId, int eventId
             , int processRoundId, HashMap<String, String> feedbackFormDetails
             , String sessionStartTime, String sessionEndTime, Object requestTag) {
        String data = ParamGenerator.saveFeedbackDetailParams(candidatePublicId, user.getUserId(),
                eventId,processRoundId, feedbackFormDetails, sessionStartTime, sessionEndTime);
        return getPostRequestParams(url, data, requestTag, user);
    }

    public static RequestParams endGroupDiscussionRequestParams(String endGDUrl, int eventId, int processRoundId,
             String sessionStartTime, String sessionEndTime, List<Candidate> candidates,Object requestTag, User user) {
        // Unlike most builders, the whole User and the requestTag are passed into the payload
        // builder as well as used for signing.
        String data = ParamGenerator.endGroupDiscussionParams(eventId, processRoundId, sessionStartTime, sessionEndTime, candidates,user,requestTag);
        return getPostRequestParams(endGDUrl, data, requestTag, user);
    }

    public static RequestParams getUploadDocumentRequestParams(String url, int eventId
            , String candidatePublicId,int processRoundId, Object file, String userName,Object requestTag
            ,User user, HashMap<String, String> selectedFilters, String startDate, String endDate) {
        // file is passed as a plain Object, and its serialization is left entirely to
        // ParamGenerator.
        String data = ParamGenerator.getUploadDocumentParams(eventId, candidatePublicId, processRoundId,
                file, userName,  user, selectedFilters, startDate, endDate);
        return getPostRequestParams(url, data, requestTag, user);
    }

    public static RequestParams getDownloadCandidateReportRequestParams(String url, long candidatePublicId,
                                                                        int reportId, Object requestTag, User user) {
        String data = ParamGenerator.downloadCandidateReportParams(candidatePublicId, reportId);
        return getPostRequestParams(url, data, requestTag, user);
    }

    public static RequestParams getEventCandidateListRequestParams(String url, int eventId,
                        int offset, int limit
                        , String finalStatus, HashMap<String, String> selectedFilters
                        , String startDate, String endDate, String candidateSearchQuery, Object requestTag, User user) {
        // The payload builder takes selectedFilters before finalStatus, the reverse of this
        // method's parameter order, so match the argument positions carefully when editing this
        // call.
        String data = ParamGenerator.getEventCandidateListParams(eventId, offset, limit
                                , selectedFilters, finalStatus, startDate, endDate
                                ,candidateSearchQuery,user.getUserId(),requestTag);

        return getPostRequestParams(url, data, requestTag, user);
    }

    public static RequestParams getEventReportRequestParams(String url, int eventId, boolean hideCandidateList,
                String userId, Object requestTag, User user) {
        // userId is the caller's string, not user.getUserId(); the User object is used here only
        // for the token and signature.
        String data = ParamGenerator.getEventReportParams(eventId, hideCandidateList, userId);

        return getPostRequestParams(url, data, requestTag, user);
    }

    public static RequestParams getEventPanelListRequestParams(String url, int eventId, Object requestTag, User user) {
        String data = ParamGenerator.getEventPanelListParams(eventId);

        return getPostRequestParams(url, data, requestTag, user);
    }

    public static RequestParams getCandidateDocumentsParams(String url, int eventId, long candidateId,
                                                            Object requestTag, User user) {
        String data = ParamGenerator.getCandidateDocumentsParam(eventId, candidateId);

        return getPostRequestParams(url, data, requestTag, user);
    }

    public static RequestParams getcandidateFinalStatusParams(String url, int eventId, String candidateTag, int interviewerId,
                                              String finalStatus, String candidateIds, User user, String startDate,
                                              String endDate, HashMap<String, String> selectedFilters, Object requestTag){
        // candidateIds arrives as one pre-joined string. The parameter order here (user between
        // candidateIds and the dates) differs from the builder call, so match by name when
        // editing.
        String data = ParamGenerator.getCandidateFinalStatusParams(eventId, candidateTag, interviewerId,
                finalStatus, candidateIds, startDate, endDate, selectedFilters);
        return getPostRequestParams(url, data, requestTag, user);
    }

    public static RequestParams getRegistrationFormParams(String url, String formId, Object requestTag, User user) {
        String data = ParamGenerator.getRegistrationFormParams(formId);
        return getPostRequestParams(url, data, requestTag, user);
    }
}
