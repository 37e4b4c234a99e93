/*
 * Shows a contact person's name and number, read from the "name" and "number" argument keys, in an
 * alert dialog. Its call button closes the dialog and opens the phone dialer with the number
 * filled in; ACTION_DIAL only opens the dialer, so the user still places the call, and the cancel
 * button just dismisses.
 */
package com.norrolio.campusapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norrolio.campusapp.R;

public class CallDialog extends DialogFragment {

    TextView contact_person_name, contact_person_number;
    String name, number;

    /**
     * The bundle must carry string values under "name" and "number", read when the dialog is
     * created.
     */
    public static CallDialog getInstance(Bundle bundle) {
        CallDialog callDialog = new CallDialog();
        callDialog.setArguments(bundle);
        return callDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        name = getArguments().getString("name");
        number = getArguments().getString("number");
        View root = View.inflate(getActivity(), R.layout.call_dialog, null);
        contact_person_name = (TextView) root.findViewById(R.id.contact_person_name_tv);
        contact_person_name.setText(name);

        contact_person_number = (TextView) root.findViewById(R.id.contact_person_number_tv);
        contact_person_number.setText(number);

        ImageButton call_btn = (ImageButton) root.findViewById(R.id.call_btn);
        call_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(number);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(root);
        builder.setTitle("Contact Person");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }

    public void call(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The number becomes a tel URI, e.g. "12345" gives "tel:12345".
        intent.setData(Uri.parse("tel:" + number));
        // The dialog is dismissed first, then the dialer is started.
        dismiss();
        startActivity(intent);
    }

}
