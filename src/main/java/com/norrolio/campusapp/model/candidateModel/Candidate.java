/*
 * Models one candidate read from a server JSON object and passed between Android components as a
 * Parcelable. parseResponse builds the candidate and hands its three nested arrays to the parse
 * methods of RoundScore, TestScore and RegistrationDetails. Once the process rounds are known,
 * initialiseRoundScore gives the candidate a score for each round passed in, so later lookups by
 * processRoundId find an entry for those rounds. The Parcel constructor and writeToParcel must
 * keep the same field order, including the three typed lists. Equality and hashing use only
 * candidatePublicId while ordering uses names, so equal candidates can sort apart and different
 * candidates with the same names compare as 0.
 */
package com.norrolio.campusapp.model.candidateModel;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.norrolio.campusapp.model.processModel.Evaluation;
import com.norrolio.campusapp.model.processModel.Round;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A candidate with his round scores, test scores and registration form. Candidates are equal when
 * their candidatePublicId matches, and sort by first name, then last name.
 */
public class Candidate implements Parcelable, Comparable<Candidate> {
    // JSON KEY
    private static final String CANDIDATE_PUBLIC_ID = "candidatePublicId";
    private static final String FIRST_NAME = "firstName";
    private static final String MIDDLE_NAME = "middleName";
    private static final String LAST_NAME = "lastName";
    private static final String EMAIL_ID = "emailId";
    private static final String CONTACT_NUMBER = "contactNumber";
    private static final String DATE_OF_BIRTH = "dateOfBirth";
    private static final String GENDER = "gender";
    private static final String PROFILE_IMAGE_URL = "profileImageUrl";
    private static final String COLLEGE_NAME = "collegeName";
    private static final String TAG = "tag";
    private static final String ROUND_SCORES = "roundScores";
    private static final String TEST_SCORES = "testScores";
    private static final String REGISTRATION_DETAILS = "registrationDetails";

    /**
     * The only field equals and hashCode look at; it stays 0 on a Candidate built with the no-arg
     * constructor until set.
     */
    private long candidatePublicId;
    private String firstName;
    private String middleName;
    private String lastName;
    private String emailId;
    private String contactNumber;
    private String dateOfBirth;
    private String gender;
    private String profileImageUrl;
    private String collegeName;
    private String tag;
    /**
     * Null after the no-arg constructor until setRoundScores is called, while parseResponse always
     * fills it; initialiseRoundScore and getRoundScoreWithProcessRoundId iterate it, so it must be
     * non-null and, for adding, mutable before they run.
     */
    private List<RoundScore> roundScores;
    private List<TestScore> testScores;
    private ArrayList<RegistrationDetails> registrationDetails;

    /**
     * Leaves every field at its default, including the three lists as null.
     */
    public Candidate() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a list written as null
     * comes back null from createTypedArrayList.
     */
    protected Candidate(Parcel in) {
        candidatePublicId = in.readLong();
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        emailId = in.readString();
        contactNumber = in.readString();
        dateOfBirth = in.readString();
        gender = in.readString();
        profileImageUrl = in.readString();
        collegeName = in.readString();
        tag = in.readString();
        roundScores = in.createTypedArrayList(RoundScore.CREATOR);
        testScores = in.createTypedArrayList(TestScore.CREATOR);
        registrationDetails = in.createTypedArrayList(RegistrationDetails.CREATOR);
    }

    /**
     * Returns null for a null object or one without candidatePublicId. The three lists are never
     * null; missing arrays give empty lists.
     */
    public static Candidate parseResponse(JSONObject jsonObject) {
        Candidate candidate = null;
        // has() only checks that the key is present, so a key whose value cannot be read as a
        // number still yields a candidate, with candidatePublicId 0 from optLong.
        if (jsonObject != null && jsonObject.has(CANDIDATE_PUBLIC_ID)) {
            candidate = new Candidate();
            candidate.candidatePublicId = jsonObject.optLong(CANDIDATE_PUBLIC_ID);
            // optString gives "" for a missing key, so every string field of a parsed candidate is
            // non-null, which compareTo needs for firstName and lastName.
            candidate.firstName = jsonObject.optString(FIRST_NAME);
            candidate.middleName = jsonObject.optString(MIDDLE_NAME);
            candidate.lastName = jsonObject.optString(LAST_NAME);
            candidate.emailId = jsonObject.optString(EMAIL_ID);
            candidate.contactNumber = jsonObject.optString(CONTACT_NUMBER);
            candidate.dateOfBirth = jsonObject.optString(DATE_OF_BIRTH);
            candidate.gender = jsonObject.optString(GENDER);
            candidate.profileImageUrl = jsonObject.optString(PROFILE_IMAGE_URL);
            candidate.collegeName = jsonObject.optString(COLLEGE_NAME);
            candidate.tag = jsonObject.optString(TAG);
            // optJSONArray also gives null when the value is present but not an array, so such a
            // value becomes an empty list just like a missing key.
            candidate.roundScores = RoundScore.parse(jsonObject.optJSONArray(ROUND_SCORES));
            candidate.testScores = TestScore.parse(jsonObject.optJSONArray(TEST_SCORES));
            candidate.registrationDetails = RegistrationDetails.parse(jsonObject.optJSONArray(REGISTRATION_DETAILS));
        }
        return candidate;
    }

    /**
     * Returns null for a null array, which means there is no tag list.
     */
    public static ArrayList<String> parseTagsList(JSONArray tagsArray) {
        // An empty JSON array gives an empty list rather than null, so callers can tell no tag
        // list from an empty one; optString turns a non-string element such as 5 into "5".
        ArrayList<String> tags = null;
        if (tagsArray != null) {
            tags = new ArrayList<>();
            for (int i = 0; i < tagsArray.length(); i++) {
                tags.add(tagsArray.optString(i));
            }
        }
        return tags;
    }

    /**
     * Calls initialiseRoundScore(Round) for each round; a null list does nothing.
     */
    public void initialiseRoundScore(List<Round> rounds) {
        if (rounds != null) {
            // Rounds are handled in list order; a round that already has a score only gets its min
            // marks, mandatory flag and sequence refreshed, so calling this twice with the same
            // rounds adds no duplicates.
            for (Round round : rounds) {
                initialiseRoundScore(round);
            }
        }
    }

    /**
     * Makes sure the candidate has a score for the round. An existing score takes the round's
     * minMarks, marksMandatory and sequence, which the server's scores lack. A missing one is
     * added as not evaluated, with the round's evaluations at 0 marks and no documents.
     */
    public void initialiseRoundScore(Round round) {
        // Looking up before creating keeps at most one score per processRoundId across repeated
        // calls.
        RoundScore roundScore = getRoundScoreWithProcessRoundId(round.getProcessRoundId());
        if (roundScore == null) {
            roundScore = new RoundScore();
            roundScore.setProcessRoundId(round.getProcessRoundId());
            roundScore.setRoundName(round.getRoundName());
            roundScore.setRoundTypeId(round.getRoundTypeId());
            List<Evaluation> evaluations = new ArrayList<>();
            // round.getEvaluations() must be non-null here; marks are set to 0 on the new
            // Evaluation objects, not on the elements of the round's own list.
            for (Evaluation roundEvaluation : round.getEvaluations()) {
                Evaluation evaluation = new Evaluation(roundEvaluation);
                evaluation.setMarks(0);
                evaluations.add(evaluation);
            }
            roundScore.setEvaluations(evaluations);
            roundScore.setResultStatus(0);
            roundScore.setFeedback("");
            roundScore.setFromServer(true);
            // An empty map rather than null, because writeToParcel needs a non-null documents map
            // for every round score.
            roundScore.setDocuments(new HashMap<String, String>());
            // Appended after any scores parsed from the server.
            roundScores.add(roundScore);
        }
        // These three setters run for both found and newly created scores, overwriting whatever
        // values the score held.
        roundScore.setMinMarks(round.getMinMarks());
        roundScore.setMarksMandatory(round.getMarksMandatory());
        roundScore.setSequence(round.getSequence());
    }

    /**
     * Returns null when the candidate has no score for processRoundId.
     */
    public RoundScore getRoundScoreWithProcessRoundId(int processRoundId) {
        // Linear scan in list order; if two scores share a processRoundId, the earlier one is
        // returned.
        for (RoundScore roundScore : roundScores) {
            if (roundScore.getProcessRoundId() == processRoundId) {
                return roundScore;
            }
        }
        return null;
    }

    public long getCandidatePublicId() {
        return candidatePublicId;
    }

    public void setCandidatePublicId(long candidatePublicId) {
        this.candidatePublicId = candidatePublicId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getCollegeName() {
        return collegeName;
    }

    public void setCollegeName(String collegeName) {
        this.collegeName = collegeName;
    }

    public String getTag() {
        return tag;
    }

    public List<RoundScore> getRoundScores() {
        return roundScores;
    }

    public void setRoundScores(List<RoundScore> roundScores) {
        this.roundScores = roundScores;
    }

    public List<TestScore> getTestScores() {
        return testScores;
    }

    public void setTestScores(List<TestScore> testScores) {
        this.testScores = testScores;
    }

    public ArrayList<RegistrationDetails> getRegistrationDetails() {
        return registrationDetails;
    }

    @Override
    public int compareTo(@NonNull Candidate another) {
        // Case-insensitive on both names: "Anna Zed" and "anna Bell" tie on first name, so the
        // last name decides and anna Bell sorts first.
        int result = firstName.compareToIgnoreCase(another.firstName);
        return result != 0 ? result : lastName.compareToIgnoreCase(another.lastName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Candidate that = (Candidate) o;

        // Names and scores are ignored, so a re-parsed copy with changed scores equals the old
        // object.
        return candidatePublicId == that.candidatePublicId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves; for example id 5
        // hashes to 5, and equal ids always give equal hashes.
        return (int) (candidatePublicId ^ (candidatePublicId >>> 32));
    }

    @Override
    public String toString() {
        return "Candidate{" +
                "candidatePublicId=" + candidatePublicId +
                ", firstName='" + firstName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", emailId='" + emailId + '\'' +
                ", contactNumber='" + contactNumber + '\'' +
                ", dateOfBirth='" + dateOfBirth + '\'' +
                ", gender='" + gender + '\'' +
                ", profileImageUrl='" + profileImageUrl + '\'' +
                ", collegeName='" + collegeName + '\'' +
                ", tag='" + tag + '\'' +
                ", roundScores=" + roundScores +
                ", testScores=" + testScores +
                ", registrationDetails=" + registrationDetails +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads the fields back in this order. Every round score needs a
     * non-null documents map.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(candidatePublicId);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(emailId);
        dest.writeString(contactNumber);
        dest.writeString(dateOfBirth);
        dest.writeString(gender);
        dest.writeString(profileImageUrl);
        dest.writeString(collegeName);
        dest.writeString(tag);
        // writeTypedList calls each element's own writeToParcel, so every element class must write
        // its fields in the order its Parcel constructor reads them.
        dest.writeTypedList(roundScores);
        dest.writeTypedList(testScores);
        dest.writeTypedList(registrationDetails);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild a Candidate from a Parcel, so it
     * must stay public, static and named so.
     */
    public static final Creator<Candidate> CREATOR = new Creator<Candidate>() {
        @Override
        public Candidate createFromParcel(Parcel in) {
            return new Candidate(in);
        }

        @Override
        public Candidate[] newArray(int size) {
            return new Candidate[size];
        }
    };
}
