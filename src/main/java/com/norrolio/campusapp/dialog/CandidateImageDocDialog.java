/*
 * Carries the four values that locate a downloaded image through the fragment's arguments.
 * onCreateDialog resolves them to a local file path, decodes that file into an ImageView, and
 * shows it in an AlertDialog. The dialog is titled with the file name and has a single OK button.
 */
package com.norrolio.campusapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.campusapp.utility.Constant;
import com.norrolio.campusapp.utility.FileUtil;

/**
 * Shows a candidate's image document from its downloaded local file. Callers open it only once
 * FileUtil.isReportFileExists is true for the same four values.
 */
public class CandidateImageDocDialog extends DialogFragment {

    /**
     * The values go into arguments rather than fields, so they are restored when the framework
     * recreates the fragment.
     */
    public static CandidateImageDocDialog newInstance(String url, String name, String roundName, long candidateId) {
        CandidateImageDocDialog candidateImageDocDialog = new CandidateImageDocDialog();
        Bundle bundle = new Bundle();
        bundle.putString(Constant.EXTRA_IMAGE_FILE_URL, url);
        bundle.putString(Constant.EXTRA_IMAGE_FILE_NAME, name);
        bundle.putString(Constant.EXTRA_ROUND_NAME, roundName);
        bundle.putLong(Constant.EXTRA_CANDIDATE_ID, candidateId);
        candidateImageDocDialog.setArguments(bundle);
        return candidateImageDocDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        String name = bundle.getString(Constant.EXTRA_IMAGE_FILE_NAME);
        // FileUtil.getFile maps url, name, round and candidate id to a file. The same four values
        // must arrive here as were used when the file was checked, or a different path results.
        String filePath = FileUtil.getFile(bundle.getString(Constant.EXTRA_IMAGE_FILE_URL), name,
                bundle.getString(Constant.EXTRA_ROUND_NAME), bundle.getLong(Constant.EXTRA_CANDIDATE_ID)).getAbsolutePath();

        View root = View.inflate(getActivity(), R.layout.dialog_candidate_image_doc, null);
        ImageView imageView = (ImageView) root.findViewById(R.id.candidate_image_doc_dialog_iv);
        imageView.setImageBitmap(CampUtil.getBitmap(filePath));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(root);
        builder.setTitle(name);
        // A null listener makes OK simply close the dialog.
        builder.setPositiveButton(R.string.ok, null);
        return builder.create();
    }
}
