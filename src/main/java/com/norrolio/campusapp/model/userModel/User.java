/*
 * Turns a JSON response into a User holding an id, an email, a raw type id and two API credential
 * strings, and maps raw type ids onto role constants. parse accepts the response only when all
 * five keys are present and returns null otherwise. getUserType runs the stored raw id through
 * mapUserType on every call instead of caching a role.
 */
package com.norrolio.campusapp.model.userModel;

import org.json.JSONObject;

/**
 * class represents the UserCredential properties
 */
public class User {

    public static final int INVALID_USER_TYPE = 1;
    public static final int INTERVIEWER = 2;
    public static final int SUPERVISOR = 3;
    public static final int BOTH = 4;

    private final static String USER_ID = "userId";
    private final static String EMAIL_ID = "emailId";
    private final static String USER_TYPE_ID = "userTypeId";
    private final static String API_SECRET_KEY = "apiSecretKey";
    private final static String API_SPECIFIC_TOKEN = "apiSpecificToken";

    private int userId;
    private String emailId;
    private int userTypeId;
    private String apiSecretKey;
    private String apiSpecificToken;

    /**
     * Returns null unless every credential field is present.
     */
    public static User parse(JSONObject responseObject) {
        User user = null;
        // has() checks only that each key exists, not its type, so a present but non-numeric
        // userId still passes the check and optInt then turns it into 0.
        boolean isValidCredentials = responseObject.has(USER_ID)
                && responseObject.has(EMAIL_ID)
                && responseObject.has(USER_TYPE_ID)
                && responseObject.has(API_SECRET_KEY)
                && responseObject.has(API_SPECIFIC_TOKEN);
        if (isValidCredentials) {
            user = new User();
            user.userId = responseObject.optInt(USER_ID);
            user.emailId = responseObject.optString(EMAIL_ID);
            user.userTypeId = responseObject.optInt(USER_TYPE_ID);
            user.apiSpecificToken = responseObject.optString(API_SPECIFIC_TOKEN);
            user.apiSecretKey = responseObject.optString(API_SECRET_KEY);
        }
        return user;
    }

    /**
     * Maps a raw user type id to INTERVIEWER, SUPERVISOR or BOTH; -1 for unknown ids.
     */
    public static int mapUserType(int userTypeId) {
        int userType = -1;
        // Two raw ids lead to each role: 2 or 5 give INTERVIEWER, 3 or 6 give SUPERVISOR, and 4 or
        // 7 give BOTH. For example, 6 returns 3, which is the SUPERVISOR value.
        switch (userTypeId) {
            case 2:
            case 5:
                userType = User.INTERVIEWER;
                break;
            case 3:
            case 6:
                userType = User.SUPERVISOR;
                break;
            case 4:
            case 7:
                userType = User.BOTH;
                break;
        }

        return userType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public int getUserTypeId() {
        return userTypeId;
    }

    public void setUserTypeId(int userTypeId) {
        this.userTypeId = userTypeId;
    }

    public String getApiSecretKey() {
        return apiSecretKey;
    }

    public void setApiSecretKey(String apiSecretKey) {
        this.apiSecretKey = apiSecretKey;
    }

    public String getApiSpecificToken() {
        return apiSpecificToken;
    }

    public void setApiSpecificToken(String apiSpecificToken) {
        this.apiSpecificToken = apiSpecificToken;
    }

    /**
     * The role is derived from userTypeId on each call, so setUserTypeId changes the result
     * immediately; an id with no case in mapUserType, such as 1, gives -1.
     */
    public int getUserType() {
        return mapUserType(userTypeId);
    }

    @Override
    public String toString() {
        return "UserCredential{" +
                "userId=" + userId +
                ", emailId='" + emailId + '\'' +
                ", userTypeId=" + userTypeId +
                ", apiSecretKey='" + apiSecretKey + '\'' +
                ", apiSpecificToken='" + apiSpecificToken + '\'' +
                '}';
    }
}
