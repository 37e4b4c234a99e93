package com.norrolio.campusapp.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.model.candidateModel.Candidate;

/**
 * Util class to show {@link AlertDialog}
 * <p/>
 */
public class DialogUtil {

    /**
     * Holds static factory methods only and is never instantiated.
     */
    private DialogUtil() {
    }

    /**
     * Two-button dialog. The negative button always shows R.string.cancel and only dismisses; the
     * caller's listener runs only on the positive button. The back key also dismisses it, since it
     * is cancelable.
     */
    public static AlertDialog getCancelableDialog(Activity activity, @NonNull String title, @NonNull String message, @NonNull String positiveBtnText, DialogInterface.OnClickListener positiveButtonClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveBtnText, positiveButtonClickListener);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(title);
        builder.setMessage(message);
        return builder.create();
    }

    /**
     * Same layout as the String overload, but every text is a string resource id.
     */
    public static AlertDialog getCancelableDialog(Activity activity, @StringRes int title, @StringRes int message, @StringRes int positiveBtnText, DialogInterface.OnClickListener positiveButtonClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveBtnText, positiveButtonClickListener);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(title);
        builder.setMessage(message);
        return builder.create();
    }

    /**
     * The single button sits in the neutral slot, not the positive one. Its position therefore
     * differs from getSingleButtonDialog, and the listener receives BUTTON_NEUTRAL as "which".
     */
    public static AlertDialog getSingleButtonCancelableDialog(Activity activity, String title, String message, String positiveBtnText, DialogInterface.OnClickListener positiveButtonClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(true);
        builder.setNeutralButton(positiveBtnText, positiveButtonClickListener);
        builder.setTitle(title);
        builder.setMessage(message);
        return builder.create();
    }

    /**
     * One positive button with no negative one. The dialog can still be dismissed with the back
     * key.
     */
    public static AlertDialog getSingleButtonDialog(Activity activity, @NonNull String title, @NonNull String message, @NonNull String positiveBtnText, DialogInterface.OnClickListener positiveButtonClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveBtnText, positiveButtonClickListener);
        builder.setTitle(title);
        builder.setMessage(message);
        return builder.create();
    }

    /**
     * Like the four-text overload, but the caller chooses the negative label. The negative button
     * still only dismisses.
     */
    public static AlertDialog getCancelableDialog(Activity activity, @NonNull String title, @NonNull String message, @NonNull String cancelBtnText, @NonNull String positiveBtnText, DialogInterface.OnClickListener positiveButtonClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveBtnText, positiveButtonClickListener);
        builder.setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(title);
        builder.setMessage(message);
        return builder.create();
    }

    /**
     * Resource-id form of the overload with a custom negative label.
     */
    public static AlertDialog getCancelableDialog(Activity activity, @StringRes int title, @StringRes int message, @StringRes int cancelBtnText, @StringRes int positiveBtnText, DialogInterface.OnClickListener positiveButtonClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveBtnText, positiveButtonClickListener);
        builder.setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(title);
        builder.setMessage(message);
        return builder.create();
    }

    /**
     * Roles are reversed here: the positive button only dismisses, and the caller's listener is
     * attached to the negative button.
     */
    public static AlertDialog getCancelableWithNegativeBtnListenerDialog(Activity activity, @StringRes int title, @StringRes int message, @StringRes int cancelBtnText, @StringRes int positiveBtnText, DialogInterface.OnClickListener negativeButtonClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(cancelBtnText, negativeButtonClickListener);
        builder.setTitle(title);
        builder.setMessage(message);
        return builder.create();
    }

    /**
     * Returns a {@linkplain AlertDialog} to display prompt popup for removing candidate
     *
     * @param activity                     context to acquire context, resources and lay inflater.
     * @param candidate                    the Candidate whose name need to display on pop.p.
     * @param positiveButtonClickListener  the listener to handle action to be executed depending on selected btn on dialog.
     * @return                             Dialog.
     */
    public static AlertDialog getRemoveCandidateDialog(Activity activity, Candidate candidate, DialogInterface.OnClickListener positiveButtonClickListener) {
        // The message resource must take two arguments, first name then last name, in that order.
        String message = String.format(activity.getString(R.string.Remove_Candidate_Dialog_message), candidate.getFirstName(), candidate.getLastName());
        return getCancelableDialog(activity, activity.getString(R.string.remove_candidate), message, activity.getString(R.string.ok), positiveButtonClickListener);
    }

    /**
     * Returns a {@linkplain AlertDialog} to be displayed when there is exceed slot booking for GD
     *
     * @param activity                     context to acquire context, resources and lay inflater.
     * @param slotCount                   slot count
     * @param positiveButtonClickListener  the listener to handle action to be executed depending on selected btn on dialog.
     * @return                             Dialog.
     */
    public static AlertDialog getCandidateExceedDialog(Activity activity, int slotCount, DialogInterface.OnClickListener positiveButtonClickListener) {
        // The message resource takes the slot count as its one format argument.
        String message = String.format(activity.getString(R.string.candidate_exceed_dialog_message), slotCount);
        return getCancelableDialog(activity, activity.getString(R.string.alert), message, activity.getString(R.string.candidate_exceed_dialog_pstv_btn_txt), positiveButtonClickListener);
    }

    /**
     * Returns a {@linkplain AlertDialog} to be displayed when all slots are not filled
     *
     * @param activity                     context to acquire context, resources and lay inflater.
     * @param slotCount                   slot count
     * @param positiveButtonClickListener  the listener to handle action to be executed depending on selected btn on dialog.
     * @return                             Dialog.
     */
    public static AlertDialog getStartGdWithLessCandidateDialog(Activity activity, int slotCount, DialogInterface.OnClickListener positiveButtonClickListener) {
        // Reuses the message of the exceed dialog; only the button labels differ.
        String message = String.format(activity.getString(R.string.candidate_exceed_dialog_message), slotCount);
        return getCancelableDialog(activity, activity.getString(R.string.alert), message,
                activity.getString(R.string.start_gd_with_less_candidate_dialog_ngtv_btn_txt),
                activity.getString(R.string.start_gd_with_less_candidate_dialog_pstv_btn_txt), positiveButtonClickListener);
    }

    /**
     * Returns a {@linkplain AlertDialog} to ask for start gd
     *
     * @param activity                     context to acquire context, resources and lay inflater.
     * @param candidateCount               total selected candidate count
     * @param positiveButtonClickListener  the listener to handle action to be executed depending on selected btn on dialog.
     * @return                             Dialog.
     */
    @SuppressLint("DefaultLocale")
    public static AlertDialog getStartGdDialog(Activity activity, int candidateCount, DialogInterface.OnClickListener positiveButtonClickListener) {
        // Formatted with the device's default locale, which is why the lint warning above is
        // suppressed.
        String message = String.format(activity.getString(R.string.Start_Gd_Dialog_message), candidateCount);
        return getCancelableDialog(activity, activity.getString(R.string.start_gd_title), message,
                activity.getString(R.string.start_gd_ngtv_btn_txt),
                activity.getString(R.string.start_gd_pstv_btn_txt), positiveButtonClickListener);
    }

    /**
     * Returns a {@linkplain AlertDialog} to be displayed when none is selected
     *
     * @param activity                     context to acquire context, resources and lay inflater.
     * @param candidateFirstName           the first name of candidate
     * @param positiveButtonClickListener  the listener to handle action to be executed depending on selected btn on dialog.
     * @return                             Dialog.
     */
    public static AlertDialog getEvaluatedNoneDialog(Activity activity, String candidateFirstName, DialogInterface.OnClickListener positiveButtonClickListener) {
        String message = String.format(activity.getString(R.string.evaluated_none_dialog_message), candidateFirstName);
        return getCancelableDialog(activity, activity.getString(R.string.evaluated_none_dialog_title), message,
                activity.getString(R.string.evaluated_none_dialog_netv_btn_txt),
                activity.getString(R.string.evaluated_none_dialog_pstv_btn_txt), positiveButtonClickListener);
    }

    /**
     * Returns a single button {@linkplain AlertDialog} telling that the candidate's evaluation is mandatory
     *
     * @param activity                     context to acquire context, resources and lay inflater.
     * @param candidateFirstName           the first name of candidate
     * @param positiveButtonClickListener  the listener to handle action to be executed depending on selected btn on dialog.
     * @return                             Dialog.
     */
    public static AlertDialog getMandatoryEvaluationDialog(Activity activity, String candidateFirstName, DialogInterface.OnClickListener positiveButtonClickListener) {
        String message = String.format(activity.getString(R.string.mandatory_evaluation_dialog_message), candidateFirstName);
        // Single-button form: the user can only acknowledge. The title is shared with the
        // evaluated-none dialog.
        return getSingleButtonDialog(activity, activity.getString(R.string.evaluated_none_dialog_title), message,
                activity.getString(R.string.ok), positiveButtonClickListener);
    }

    /**
     * Returns a {@linkplain AlertDialog} to be displayed when evaluation is incomplete
     *
     * @param activity                     context to acquire context, resources and lay inflater.
     * @param positiveButtonClickListener  the listener to handle action to be executed depending on selected btn on dialog.
     * @return                             Dialog.
     */
    public static AlertDialog getEvaluationIncompleteDialog(Activity activity, DialogInterface.OnClickListener positiveButtonClickListener) {
        // Uses the four-resource overload, so the negative button is R.string.cancel and only
        // dismisses.
        return getCancelableDialog(activity, R.string.evaluation_incomplete_dialog_title,
                R.string.evaluation_incomplete_dialog_message,
                R.string.group_discussion_end_gd_btn_txt,
                positiveButtonClickListener);
    }

    /**
     * Returns a {@linkplain AlertDialog} to be displayed when end gd is clicked
     *
     * @param activity                     context to acquire context, resources and lay inflater.
     * @param positiveButtonClickListener  the listener to handle action to be executed depending on selected btn on dialog.
     * @return                             Dialog.
     */
    public static AlertDialog getEndGdAlert(Activity activity, DialogInterface.OnClickListener positiveButtonClickListener) {
        // The negative button shows R.string.cancel and only dismisses; the listener runs on the
        // end-GD confirmation.
        return getCancelableDialog(activity, R.string.end_gd_alert_title,
                R.string.end_gd_dialog_message,
                R.string.end_gd_dialog_pstv_btn_txt,
                positiveButtonClickListener);
    }

    /**
     * Returns a {@linkplain AlertDialog} to be displayed when back pressed after some action taken in the screen.
     *
     * @param activity                     context to acquire context, resources and lay inflater.
     * @param positiveButtonClickListener  the listener to handle action to be executed depending on selected btn on dialog.
     * @return                             Dialog.
     */
    public static AlertDialog getScanScreenDiscardChangesDialog(Activity activity, DialogInterface.OnClickListener positiveButtonClickListener) {
        // The listener runs only on the positive label; the negative label just dismisses.
        return getCancelableDialog(activity, R.string.scan_screen_discard_changes_dialog_title,
                R.string.scan_screen_discard_changes_dialog_message,
                R.string.scan_screen_discard_changes_dialog_ngtv_btn_txt,
                R.string.scan_screen_discard_changes_dialog_pstv_btn_txt,
                positiveButtonClickListener);
    }

    /**
     * Returns a {@linkplain AlertDialog} to be displayed when back pressed after some action taken in the screen.
     *
     * @param activity                     context to acquire context, resources and lay inflater.
     * @param negativeButtonClickListener  the listener attached to the dialog's negative button.
     * @return                             Dialog.
     */
    public static AlertDialog getGdScreenBackPressDialog(Activity activity, DialogInterface.OnClickListener negativeButtonClickListener) {
        // The "yes" label is placed in the negative slot and carries the given listener. The "no"
        // label is placed in the positive slot and only dismisses.
        return getCancelableWithNegativeBtnListenerDialog(activity, R.string.discard_gd_title,
                R.string.discard_gd_message,
                R.string.yes_pstv_btn_txt,
                R.string.no_ngtv_btn_txt,
                negativeButtonClickListener);
    }

    public static AlertDialog getInterviewBackPressDialog(Activity activity, DialogInterface.OnClickListener negativeButtonClickListener) {
        // The listener is attached to the button labelled with the negative-button text. The other
        // button only dismisses.
        return getCancelableWithNegativeBtnListenerDialog(activity, R.string.alert,
                R.string.interview_back_press_dialog_message,
                R.string.interview_back_press_dialog_gd_ngtv_btn_txt,
                R.string.interview_back_press_dialog_gd_pstv_btn_txt,
                negativeButtonClickListener);
    }

    public static AlertDialog getRejectCutOffClearDialog(Activity activity, DialogInterface.OnClickListener positiveButtonClickListener) {
        // Arguments follow the order negative label, then positive label. "no" only dismisses;
        // "yes" runs the listener.
        return getCancelableDialog(activity, R.string.alert,
                R.string.candidate_reject_cutoff_clear_message,
                R.string.no_ngtv_btn_txt,
                R.string.yes_pstv_btn_txt,
                positiveButtonClickListener);
    }


    public static AlertDialog getInterviewAnotherCandidateDialog(Activity activity, DialogInterface.OnClickListener negativeButtonClickListener) {
        // The negative slot carries the listener. The positive slot is labelled R.string.cancel
        // and only dismisses.
        return getCancelableWithNegativeBtnListenerDialog(activity, R.string.alert,
                R.string.interview_another_candidate_dialog_message,
                R.string.interview_another_candidate_dialog_ngtv_btn_txt,
                R.string.cancel,
                negativeButtonClickListener);
    }

}
