/*
 * Builds the JSON request bodies, as strings, for the app's network calls. Each static method
 * creates a root object with "language" set to "en", puts its request fields under "data", and
 * returns the serialized text. "data" is an object in every builder except
 * endGroupDiscussionParams, where it is an array with one entry per candidate. The methods share
 * only the key and default constants below, keep no state, and can be called in any order. When a
 * JSON step throws, the method logs it and returns the empty string, because the result is
 * assigned only after the whole tree is built.
 */
package com.norrolio.campusapp.network.networkUtil;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norrolio.campusapp.activity.ProcessSelectionActivity;
import com.norrolio.campusapp.model.candidateModel.Candidate;
import com.norrolio.campusapp.model.processModel.Evaluation;
import com.norrolio.campusapp.model.userModel.User;
import com.norrolio.campusapp.service.DiscardGdService;
import com.norrolio.campusapp.utility.FileUtil;
import com.norrolio.commonslib.utils.AMLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamGenerator {

    /**
     * Paging keys. getEventDetailsParam sends their values as strings ("0", "10000"), while
     * getEventCandidateListParams sends the caller's ints as JSON numbers.
     */
    private static final String LANGUAGE = "language";
    private static final String LIMIT = "limit";
    private static final String OFFSET = "offset";

    private static final String FILTERS = "filters";
    private static final String USER_ID = "userId";
    private static final String EVENT_ID = "eventId";

    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String TOKEN = "token";
    private static final String PIN = "pin";
    private static final String PROCESS_ID = "processId";
    private static final String SEARCH_DATA = "searchData";
    private static final String SEARCH_TYPE = "searchType";
    private static final String CANDIDATE_PUBLIC_ID = "candidatePublicId";
    private static final String DATA = "data";
    private static final String INTERVIEWER_ID = "interviewerId";
    private static final String PROCESS_ROUND_ID = "processRoundId";
    private static final String RESULT_STATUS = "resultStatus";
    private static final String ROUND_STATUS = "roundStatus";
    private static final String FEEDBACK = "feedback";
    private static final String ROUNDS = "rounds";
    /**
     * TAG and CANDIDATE_TAG both hold "tag", so either constant writes the same key.
     */
    private static final String TAG = "tag";

    private static final String DOCUMENTS = "documents";
    private static final String REPORT_ID = "reportId";
    private static final String UPLOADED_BY = "uploaded_by";
    private static final String FINAL_STATUS = "finalStatus";
    private static final String CANDIDATE_TAG = "tag";


    private static final String DEFAULT_LANGUAGE = "en";
    /**
     * Defaults are strings, so they serialize as quoted JSON strings, for example "limit":"10000"
     * rather than "limit":10000.
     */
    private static final String DEFAULT_OFFSET = "0";
    private static final String DEFAULT_LIMIT = "10000";
    private static final String DEFAULT_SEARCH_TYPE = "1";
    private static final String DEFAULT_COMMENT = "";
    /**
     * Content type and file name used by getUploadDocumentParams only when the document arrives as
     * a String rather than a File.
     */
    private static final String DEFAULT_CONTENT_TYPE = "image/jpeg";

    /**
     * The two evaluation-submission builders send this as the "documents" value, while
     * getUploadDocumentParams sends a JSON array under the same key.
     */
    private static final String DEFAULT_DOCUMENTS_VALUE = "";

    private static final String END_TIME = "endTime";
    private static final String START_TIME = "startTime";
    private static final String EVALUATIONS = "evaluations";
    /**
     * Written as the string "2"; endGroupDiscussionParams writes the number 2 for the same key, so
     * the two requests serialize it differently.
     */
    private static final String DEFAULT_ROUND_STATUS = "2";
    private static final String CONTENT_TYPE = "contentType";
    private static final String FILE_NAME = "fileName";
    private static final String CONTENT_LENGTH = "contentLength";
    private static final String FILE_CONTENT = "fileContent";
    private static final String FEEDBACK_FORM_DETAILS = "feedbackFormDetails";
    private static final String DEFAULT_FILE_NAME = "signature.jpeg";
    private static final String SEARCH_TEXT = "searchText";
    private static final String ORDER_TYPE = "orderType";
    private static final String ORDER_BY = "orderBy";
    private static final String DEFAULT_ORDER_TYPE = "1";
    private static final String DEFAULT_ORDER_BY = "createdOn";

    private static final String INCLUDE_CANDIDATE_LIST = "includeCandidateList";
    private static final String FORM_ID = "formId";

    /**
     * Every method is static, so no instance is needed and this constructor sets nothing.
     */
    public ParamGenerator() {

    }
    
    /**
     * Returns the parameters for login
     * @param userName userName
     * @param password password
     * @return params
     */
    public static String getLoginParam(String userName, String password) {
        JSONObject jsonParams = new JSONObject();
        // The credentials go inside the nested "data" object, giving
        // {"language":"en","data":{"username":...,"password":...}}.
        JSONObject subJsonParams = new JSONObject();
        String params = "";
        try {

            jsonParams.put(LANGUAGE, DEFAULT_LANGUAGE);
            subJsonParams.put(USERNAME, userName);
            subJsonParams.put(PASSWORD, password);
            jsonParams.put(DATA, subJsonParams);
            params = jsonParams.toString();

        } catch (JSONException e) {
            // If any put fails, params is still the empty string, and that is what the caller
            // receives.
            AMLog.e(e);
        }
        return params;
    }

    /**
     * Returns the params for Event details.
     * @param userDetail user info object
     * @return params
     */
    public static String getEventDetailsParam(User userDetail) {

        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject filter = new JSONObject();
        String param = "";
        try {

            object.put(LANGUAGE, DEFAULT_LANGUAGE);
            // A null userDetail throws NullPointerException here, and the catch below only handles
            // JSONException.
            filter.put(USER_ID, userDetail.getUserId());
            data.put(FILTERS, filter);
            // Offset "0" and limit "10000" request one large page rather than paging through the
            // results.
            data.put(OFFSET, DEFAULT_OFFSET);
            data.put(LIMIT, DEFAULT_LIMIT);
            data.put(ORDER_TYPE,DEFAULT_ORDER_TYPE);
            data.put(ORDER_BY,DEFAULT_ORDER_BY);
            object.put(DATA, data);
            param = object.toString();

        } catch (JSONException e) {
            AMLog.e(e);
        }
        return param;

    }

    public static String getProcessDetailsParams(int processId) {
        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        String param = "";
        try {

            object.put(LANGUAGE, DEFAULT_LANGUAGE);
            // processId is an int, so it serializes as a JSON number.
            data.put(PROCESS_ID, processId);
            object.put(DATA, data);
            param = object.toString();

        } catch (JSONException e) {
            AMLog.e(e);
        }
        return param;
    }

    public static String getCandidateDetailParams(String searchData, int eventId, int searchType) {
        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        String param = "";
        try {

            object.put(LANGUAGE, DEFAULT_LANGUAGE);
            data.put(SEARCH_DATA, searchData);
            // searchType comes from the caller as an int and is written as a number.
            data.put(SEARCH_TYPE, searchType);
            data.put(EVENT_ID, eventId);
            object.put(DATA, data);
            param = object.toString();

        } catch (JSONException e) {
            AMLog.e(e);
        }
        return param;
    }

    public static String getOTP(String userName) {
        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        String param = "";
        try {

            object.put(LANGUAGE, DEFAULT_LANGUAGE);
            // Only the username is sent.
            data.put(USERNAME, userName);
            object.put(DATA, data);
            param = object.toString();

        } catch (JSONException e) {
            AMLog.e(e);
        }
        return param;
    }

    public static String sendNewPassword(String password, String pin) {
        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        String param = "";
        try {

            object.put(LANGUAGE, DEFAULT_LANGUAGE);
            // The pin argument is written under the "token" key; the PIN constant is not used in
            // this class.
            data.put(TOKEN, pin);
            data.put(PASSWORD, password);
            object.put(DATA, data);
            param = object.toString();

        } catch (JSONException e) {
            AMLog.e(e);
        }
        return param;
    }

    /**
     * Builds one evaluation submission for a single candidate and round, with the per-criterion
     * marks nested in an object keyed by evaluation id.
     */
    public static String setCandidateDetailParams(long candidatePublicId, int interviewerId, int eventId,
                                                  int processRoundId, String startTime, String endTime, int resultStatus,
                                                  String feedback, List<Evaluation> evaluations, String tag) {

        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject evaluationObject = new JSONObject();
        String param = "";

        try {

            object.put(LANGUAGE, DEFAULT_LANGUAGE);
            data.put(CANDIDATE_PUBLIC_ID, candidatePublicId);
            data.put(INTERVIEWER_ID, interviewerId);
            data.put(EVENT_ID, eventId);
            // TextUtils.isEmpty is true for both null and "", so "tag" is left out in either case
            // rather than sent empty.
            if (!TextUtils.isEmpty(tag))
                data.put(TAG,tag);
            data.put(PROCESS_ROUND_ID, processRoundId);
            data.put(START_TIME, startTime);
            data.put(END_TIME, endTime);
            data.put(RESULT_STATUS, resultStatus);
            data.put(ROUND_STATUS, DEFAULT_ROUND_STATUS);
            data.put(FEEDBACK, feedback);
            data.put(DOCUMENTS, DEFAULT_DOCUMENTS_VALUE);
            // Each evaluation is stored under its id as a string key. Ids 5 and 7 give
            // {"5":{...},"7":{...}}. A repeated id overwrites the earlier entry, an empty list
            // leaves "evaluations" as {}, and a null list throws NullPointerException.
            for (Evaluation evaluation : evaluations) {
                JSONObject innerObject = new JSONObject();
                innerObject.put("processRoundEvaluationId", evaluation.getProcessRoundEvaluationId());
                innerObject.put("marks", evaluation.getMarks());
                // The per-evaluation text goes under "feedback", the same key name the outer
                // object uses for the overall feedback.
                innerObject.put("feedback", evaluation.getEvaluationFeedback());
                evaluationObject.put(String.valueOf(evaluation.getProcessRoundEvaluationId()), innerObject);
            }
            data.put(EVALUATIONS, evaluationObject);
            object.put(DATA, data);
            param = object.toString();


        } catch (JSONException e) {
            AMLog.e(e);
        }
        return param;

    }

    /**
     * Submits a feedback form for one candidate and round. The status fields are fixed, and
     * "evaluations" is an empty object because nothing is ever added to evaluationObject.
     */
    public static String saveFeedbackDetailParams(long candidatePublicId, int interviewerId, int eventId,
                                                  int processRoundId,
                                                  HashMap<String, String> feedbackFormDetails, String startTime, String endTime) {

        JSONObject object = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject evaluationObject = new JSONObject();
        String param = "";

        try {

            object.put(LANGUAGE, DEFAULT_LANGUAGE);
            data.put(CANDIDATE_PUBLIC_ID, candidatePublicId);
            data.put(INTERVIEWER_ID, interviewerId);
            data.put(EVENT_ID, eventId);
            data.put(PROCESS_ROUND_ID, processRoundId);
            data.put(START_TIME, startTime);
            data.put(END_TIME, endTime);
            // Each map entry becomes one property of the "feedbackFormDetails" object, so every
            // value is sent as a string.
            data.put(FEEDBACK_FORM_DETAILS, new JSONObject(feedbackFormDetails));
            // Both the result status and the round status are set to the same default "2", and the
            // feedback comment is left empty.
            data.put(RESULT_STATUS, DEFAULT_ROUND_STATUS);
            data.put(ROUND_STATUS, DEFAULT_ROUND_STATUS);
            data.put(FEEDBACK, DEFAULT_COMMENT);
            data.put(DOCUMENTS, DEFAULT_DOCUMENTS_VALUE);
            data.put(EVALUATIONS, evaluationObject);
            object.put(DATA, data);
            param = object.toString();


        } catch (JSONException e) {
            AMLog.e(e);
        }
        return param;

    }

    /**
     * Builds one array element per shortlisted candidate. All candidates share the caller's event,
     * round, time window and interviewer, which is read from registeredUser on every pass. An
     * empty list yields "data":[] and never reads registeredUser.
     */
    public static String endGroupDiscussionParams(int eventId, int processRoundId, String startTime, String endTime,
                                                  @NonNull List<Candidate> shortlistedCandidatesList,
                                                  User registeredUser, Object requestTag) {
        JSONObject object = new JSONObject();
        JSONArray data = new JSONArray();
        String param = "";

        try {

            object.put(LANGUAGE, DEFAULT_LANGUAGE);
            for (Candidate shortlistedCandidate : shortlistedCandidatesList) {
                // A fresh evaluations object per candidate keeps one candidate's marks out of the
                // next candidate's entry.
                JSONObject evaluations = new JSONObject();
                JSONObject candidateObject = new JSONObject();
                candidateObject.put(CANDIDATE_PUBLIC_ID, shortlistedCandidate.getCandidatePublicId());
                candidateObject.put(INTERVIEWER_ID, registeredUser.getUserId());
                candidateObject.put(EVENT_ID, eventId);
                candidateObject.put(PROCESS_ROUND_ID, processRoundId);
                candidateObject.put(START_TIME, startTime);
                candidateObject.put(END_TIME, endTime);

               // Each candidate gets round status 2 only when the request does not come from
               // DiscardGdService and the start and end strings differ. A discard, or equal start
               // and end values, takes the else branch and sends the stored marks with round
               // status 0. A null startTime throws NullPointerException here, and the catch
               // below does not handle it.
               if (!(requestTag instanceof DiscardGdService) && !startTime.equals(endTime)) {
                   candidateObject.put(ROUND_STATUS, 2);
               } else {
                    List<Evaluation> evaluationList = shortlistedCandidate.getRoundScoreWithProcessRoundId(processRoundId).getEvaluations();

                    // In this branch each evaluation id maps straight to its marks, for example
                    // {"5":8}, with no nested object and no per-evaluation feedback, unlike
                    // setCandidateDetailParams.
                    for (int i = 0; i < evaluationList.size(); i++) {
                        evaluations.put(String.valueOf(evaluationList.get(i).getProcessRoundEvaluationId()), evaluationList.get(i).getMarks());
                    }
                    candidateObject.put(EVALUATIONS, evaluations);
                    candidateObject.put(ROUND_STATUS, 0);
                    candidateObject.put(FEEDBACK, "");

                }
                // The result status comes from the candidate's stored round score in both
                // branches, so it is sent whether or not marks are included.
                candidateObject.put(RESULT_STATUS, shortlistedCandidate.getRoundScoreWithProcessRoundId(processRoundId).getResultStatus());
                data.put(candidateObject);
            }
            object.put(DATA, data);
            param = object.toString();
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return param;

    }

    /**
     * Builds an upload request that carries at most one document plus the filter context. A
     * document that is neither a File nor a String leaves "documents" as an empty array.
     */
    public static String getUploadDocumentParams(int activeEventId, String candidatePublicId, int processRoundId,
                                                 Object document, String uploadedBy, User userDetails, HashMap<String, String> selectedFilters, String startDate,
                                                 String endDate) {

        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        JSONArray documents = new JSONArray();
        JSONObject documentsObj = new JSONObject();
        String param = "";
        JSONObject objFilter = new JSONObject();


        try {
            jsonObject.put(LANGUAGE, DEFAULT_LANGUAGE);
            data.put(EVENT_ID, activeEventId);
            data.put(CANDIDATE_PUBLIC_ID, candidatePublicId);
            data.put(PROCESS_ROUND_ID, processRoundId);
            data.put(INTERVIEWER_ID, userDetails.getUserId());
            JSONObject objRounds;
            // With no selected filters, "rounds" is sent as an empty object rather than left out.
            if (selectedFilters != null) {
                objRounds = new JSONObject(selectedFilters);
            } else {
                objRounds = new JSONObject();
            }
            // The dates are written without a null check. A null value passed to put removes the
            // key, so a null date is simply absent from "filters".
            objFilter.put("startDate", startDate);
            objFilter.put("endDate", endDate);

            objFilter.put(ROUNDS, objRounds);
            data.put(FILTERS, objFilter);
            if (document instanceof File) {
                File file = (File) document;
                // The file is sent inline as base64 text, with its content type from FileUtil and
                // the file's own name.
                String documentBase64String = FileUtil.encodeFileToBase64Binary(file);
                String contentType = FileUtil.getFileContentType(file);
                documentsObj.put(FILE_CONTENT, documentBase64String);
                documentsObj.put(CONTENT_TYPE, contentType);
                documentsObj.put(FILE_NAME, file.getName());
                documentsObj.put(UPLOADED_BY, uploadedBy);
                // contentLength is the character count of the encoded string, not the file's byte
                // size.
                documentsObj.put(CONTENT_LENGTH, documentBase64String.length());
                documents.put(documentsObj);
            } else if (document instanceof String) {
                // A String document is taken to be base64 content already and is labelled with the
                // fixed JPEG type and file name.
                String documentBase64String = (String) document;
                documentsObj.put(FILE_CONTENT, documentBase64String);
                documentsObj.put(CONTENT_TYPE, DEFAULT_CONTENT_TYPE);
                documentsObj.put(FILE_NAME, DEFAULT_FILE_NAME);
                documentsObj.put(UPLOADED_BY, uploadedBy);
                documentsObj.put(CONTENT_LENGTH, documentBase64String.length());
                documents.put(documentsObj);
            }
            data.put(DOCUMENTS, documents);
            jsonObject.put(DATA, data);
            param = jsonObject.toString();


        } catch (JSONException e) {
            AMLog.e(e);
        }
        return param;
    }


    /**
     * Both ids are converted to strings before they are written, so they serialize as quoted
     * values.
     */
    public static String downloadCandidateReportParams(long candidatePublicId, int reportId) {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        String param = "";
        try {
            jsonObject.put(LANGUAGE, DEFAULT_LANGUAGE);
            data.put(CANDIDATE_PUBLIC_ID, String.valueOf(candidatePublicId));
            data.put(REPORT_ID, String.valueOf(reportId));
            jsonObject.put(DATA, data);
            param = jsonObject.toString();

        } catch (Exception e) {
            AMLog.e(e);
            param = "";
        }
        return param;
    }

    public static String getEventCandidateListParams(int eventId, int offset, int limit, HashMap<String, String> selectedFilters, String finalStatus, String startDate, String endDate, String searchQuery, int interviewerId, Object requestTag) {

        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject objFilter = new JSONObject();
        // The rounds object is built before the try block, from the selected filters or as an
        // empty object when there are none.
        JSONObject objRounds;
        if (selectedFilters != null) {
            objRounds = new JSONObject(selectedFilters);
        } else {
            objRounds = new JSONObject();
        }
        String param = "";

        try {
            jsonObject.put(LANGUAGE, DEFAULT_LANGUAGE);
            data.put(EVENT_ID, eventId);
            // The search text is added only when it is non-null and non-empty, so a blank search
            // sends no "searchText" key.
            if (searchQuery != null && !searchQuery.isEmpty()) {
                objFilter.put(SEARCH_TEXT, searchQuery);
            }

            // The date range is included only when both ends are non-null. A half-open range sends
            // neither date.
            if (startDate != null && endDate != null) {
                objFilter.put("startDate", startDate);
                objFilter.put("endDate", endDate);
            }

            objFilter.put(ROUNDS, objRounds);
            // The interviewer filter is added only when the request comes from a
            // ProcessSelectionActivity. Other callers get results that are not narrowed by
            // interviewer, whatever interviewerId they pass.
            if(requestTag instanceof ProcessSelectionActivity) {
                objFilter.put(INTERVIEWER_ID, interviewerId);
            }
            objFilter.put(FINAL_STATUS, finalStatus);
            // Offset and limit are the caller's ints and serialize as numbers, unlike the string
            // defaults in getEventDetailsParam.
            data.put(OFFSET, offset);
            data.put(LIMIT, limit);
            data.put(FILTERS, objFilter);
            jsonObject.put(DATA, data);
            param = jsonObject.toString();

        } catch (JSONException e) {
            AMLog.e(e);
        }
        return param;
    }

    public static String getEventReportParams(int eventId, boolean hideCandidateList, String userId) {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject objFilter = new JSONObject();
        String param = "";

        try {
            jsonObject.put(LANGUAGE, DEFAULT_LANGUAGE);
            data.put(EVENT_ID, eventId);
            // "includeCandidateList" is sent only to hide the list, with the value "0". When
            // hideCandidateList is false the key is absent.
            if(hideCandidateList) {
                objFilter.put(INCLUDE_CANDIDATE_LIST, "0");
            }
            // A null or empty userId leaves "userId" out, and when present it sits in "data"
            // rather than in "filters".
            if(userId!=null && !userId.isEmpty()){
                data.put(USER_ID, userId);
            }
            // "filters" is always present and stays empty when hideCandidateList is false.
            data.put(FILTERS, objFilter);
            jsonObject.put(DATA, data);
            param = jsonObject.toString();

        } catch (JSONException e) {
            AMLog.e(e);
        }
        return param;

    }

    public static String getEventPanelListParams(int eventId) {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        String param = "";

        try {
            jsonObject.put(LANGUAGE, DEFAULT_LANGUAGE);
            // The event id is the only request field.
            data.put(EVENT_ID, eventId);
            jsonObject.put(DATA, data);
            param = jsonObject.toString();

        } catch (JSONException e) {
            AMLog.e(e);
        }
        return param;
    }

    public static String getCandidateDocumentsParam(int eventId, long candidatePublicId) {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        String param = "";

        try {
            jsonObject.put(LANGUAGE, DEFAULT_LANGUAGE);
            data.put(EVENT_ID, eventId);
            // Both ids serialize as JSON numbers here, unlike the string ids used for report
            // downloads.
            data.put(CANDIDATE_PUBLIC_ID, candidatePublicId);
            jsonObject.put(DATA, data);
            param = jsonObject.toString();
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return param;
    }

    /**
     * Sets a candidate's final status. The event and interviewer ids are sent as strings, and the
     * same date and round filters as the list request are attached.
     */
    public static String getCandidateFinalStatusParams(int eventId, String candidateTag, int interviewerId, String finalStatus, String candidatePublicId, String startDate, String endDate, HashMap<String, String> selectedFilters) {
        String param = "";
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject objFilter = new JSONObject();
        try {
            jsonObject.put(LANGUAGE, DEFAULT_LANGUAGE);
            data.put(EVENT_ID, String.valueOf(eventId));
            // The tag is written only when it is non-null and non-empty.
            if (!TextUtils.isEmpty(candidateTag)) {
                data.put(CANDIDATE_TAG, candidateTag);
            }
            data.put(INTERVIEWER_ID, String.valueOf(interviewerId));
            data.put(FINAL_STATUS, finalStatus);
            objFilter.put("startDate", startDate);
            objFilter.put("endDate", endDate);
            JSONObject objRounds;
            if (selectedFilters != null) {
                objRounds = new JSONObject(selectedFilters);
            } else {
                objRounds = new JSONObject();
            }
            objFilter.put(ROUNDS, objRounds);
            data.put(FILTERS, objFilter);
            data.put(CANDIDATE_PUBLIC_ID, candidatePublicId);
            jsonObject.put(DATA, data);
            param = jsonObject.toString();
        } catch (JSONException e) {
            // Unlike the other builders, a failure here prints the stack trace instead of logging
            // through AMLog. The method still returns "".
            e.printStackTrace();
        }
        return param;
    }

    public static String getRegistrationFormParams(String accessCode) {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        String param = "";

        try {
            jsonObject.put(LANGUAGE, DEFAULT_LANGUAGE);
            // The access code is sent under the "formId" key.
            data.put(FORM_ID, accessCode);
            jsonObject.put(DATA, data);
            param = jsonObject.toString();

        } catch (JSONException e) {
            AMLog.e(e);
        }
        return param;
    }

}
