package com.norrolio.campusapp.activity.generic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.activity.LoginActivity;
import com.norrolio.campusapp.dialog.CallDialog;
import com.norrolio.campusapp.model.eventModel.ContactPerson;
import com.norrolio.campusapp.persister.EventPersister;
import com.norrolio.campusapp.persister.UserCredentialPersister;

/**
 * Base of the app's screens: one progress dialog, the layout's toolbar as the action bar with an
 * optional call action for the event's contact person, and logout.
 */
public class CampBaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    /**
     * Set by setToolBar. While it is not null the options menu carries the call action.
     */
    private ContactPerson contactPerson;

    /**
     * Reuses a single dialog. The isFinishing check keeps it from being shown on a window that is
     * closing.
     */
    public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    public void showProgress(@StringRes int message) {
        showProgress(getString(message));
    }

    public void hideProgress() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void setToolBar(@StringRes int title, boolean showHomeAsUp, ContactPerson contactPerson) {
        setToolBar(getString(title), showHomeAsUp, contactPerson);
    }

    /**
     * The layout must hold a Toolbar with the id toolbar. It may be called again to change the
     * title; setSupportActionBar rebuilds the options menu, which then shows the call action only
     * when a contact person is given.
     */
    public void setToolBar(String title, boolean showHomeAsUp, ContactPerson contactPerson) {
        this.contactPerson = contactPerson;
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public boolean setUpOptionMenu(@MenuRes int menuRes, Menu menu) {
        getMenuInflater().inflate(menuRes, menu);
        return true;
    }

    /**
     * Subclasses that build their own menu without calling this get no call action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (contactPerson != null) {
            getMenuInflater().inflate(R.menu.menu_call_contact_person, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_call_contact_person) {
            Bundle bundle = new Bundle();
            bundle.putString("name", contactPerson.getName());
            bundle.putString("number", contactPerson.getNumber());
            CallDialog.getInstance(bundle).show(getFragmentManager(), CallDialog.class.getSimpleName());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the stored user and its events, then opens the login screen on a new task so back
     * does not return to the screens left behind.
     */
    public void logout() {
        UserCredentialPersister.removeUser(this);
        EventPersister.clearAll(this);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
