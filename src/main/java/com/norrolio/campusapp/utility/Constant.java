/*
 * Holds string constants shared across the app: intent action and extra keys, final status codes
 * and names, split separators, event and filter keys, date patterns and registration form keys.
 */
package com.norrolio.campusapp.utility;

/**
 * Constant class contains set of constants use in the Application.
 */

public class Constant {

    // Intent actions
    public static final String ACTION_SELECTED_DATE = "ACTION_SELECTED_DATE";
    public static final String ACTION_FEEDBACK_FORM = "ACTION_FEEDBACK_FORM";

    public static final String ACTION_MAKE_INTERVIEW_ANOTHER_CANDIDATE_VISIBLE = "ACTION_MAKE_INTERVIEW_ANOTHER_CANDIDATE_VISIBLE";
    public static final String DEFAULT_FIELD_VALUE = "";


    // Final status values
    public static final String FINAL_STATUS_REJECT = "1";
    /**
     * These three codes are turned into integer keys by CandidateStatusUtil.finalStatusMap with
     * Integer.parseInt. Each must stay a decimal number string, or that method throws
     * NumberFormatException.
     */
    public static final String FINAL_STATUS_SELECT = "2";
    public static final String FINAL_STATUS_ON_HOLD = "3";

    /**
     * Both separators are passed to String.split as regular expressions. A comma has no special
     * meaning there, so it needs no escaping.
     */
    public static final String SEPARATOR_COMMA = ",";
    /**
     * The pipe is escaped because a bare | is an empty alternation that matches between every
     * character. Used with the comma in CampUtil.getKeyValMapFromSplit, a|1,b|2 splits into a=1
     * and b=2.
     */
    public static final String SEPARATOR_FEEDBACK_FORM_KEY_VAL = "\\|";

    /**
     * These names are the values finalStatusMap returns for codes 1, 2 and 3.
     */
    public static final String REJECTED = "Rejected";
    public static final String SELECTED = "Selected";
    public static final String ON_HOLD = "On Hold";

    public static final String EVENT = "event";


    //    intent extra values
    public static final String EXTRA_AMCAT_REGISTRATION_DETAILS = "EXTRA_AMCAT_REGISTRATION_DETAILS";
    /**
     * Each extra key's value equals its constant's name, so no two keys in this group collide.
     */
    public static final String EXTRA_VIEW_ID = "EXTRA_VIEW_ID";
    public static final String EXTRA_CANDIDATE_ID = "EXTRA_CANDIDATE_ID";
    public static final String EXTRA_SELECTED_DATE = "EXTRA_SELECTED_DATE";
    public static final String EXTRA_FROM_DATE = "EXTRA_FROM_DATE";
    public static final String EXTRA_TO_DATE = "EXTRA_TO_DATE";
    public static final String EXTRA_INIT_FROM_DATE = "EXTRA_INIT_FROM_DATE";
    public static final String EXTRA_INIT_TO_DATE = "EXTRA_INIT_TO_DATE";
    public static final String EXTRA_FEEDBACK_FORM = "EXTRA_FEEDBACK_FORM";
    public static final String EXTRA_FINAL_STATUS_STRING = "EXTRA_FINAL_STATUS_STRING";
    public static final String EXTRA_TEST_SCORE = "EXTRA_TEST_SCORE";
    public static final String EXTRA_FEEDBACK_ROUND_POSITION = "EXTRA_FEEDBACK_ROUND_POSITION";
    public static final String EXTRA_ROUND_NAME = "EXTRA_ROUND_NAME";
    public static final String EXTRA_REGISTRATION_DETAILS = "EXTRA_REGISTRATION_DETAILS";
    public static final String EXTRA_START_TIME = "EXTRA_START_TIME";
    public static final String EXTRA_END_TIME = "EXTRA_END_TIME";
    public static final String EXTRA_IMAGE_FILE_NAME = "EXTRA_IMAGE_FILE_NAME";
    public static final String EXTRA_IMAGE_FILE_URL = "EXTRA_IMAGE_FILE_URL";


    public static final String NOT_EVALUATED = "not evaluated";
    public static final String IN_PROGRESS = "In Progress";
    public static final String COMPLETED = "Completed";

    // event related data
    public static final String PROCESS_DATA = "procassData";
    public static final String INTERVIEWER_DATA = "interviewerData";
    public static final String FILTER_DATA = "filterData";
    /**
     * Either pattern can serve as oldFormat or newFormat in DateUtil.changeDateFormat. MMM gives a
     * month abbreviation in the locale passed there.
     */
    public static final String FILTER_DATE_FORMAT_MDY = "MMM dd yyyy";
    public static final String FILTER_DATE_FORMAT_DMY = "dd-MM-yyyy";
    public static final String FILTER_START_DATE = "startDate";
    public static final String FILTER_END_DATE = "endDate";

    //Reg form constants

    public static final String FORM_FIELD_TYPE = "fieldType";
    public static final String FORM_FIELD_NAME = "fieldName";
    public static final String FORM_FIELD_VALUE = "fieldValue";
    public static final String MANDATORY = "*";
    public static final String DEFAULT_SIGANTURE_NAME = "signature";
}
