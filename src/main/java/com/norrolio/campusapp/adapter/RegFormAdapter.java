/*
 * Lists registration form fields in a ListView as text rows or file rows, chosen by whether the
 * field type equals "File Upload". Text rows show the field name and value. File rows show the
 * name and a button. Tapping the button maps the field value to a local file through FileUtil. A
 * stored PDF opens in a viewer through a FileProvider URI, any other stored file goes to the
 * callback, and a missing file starts a RegFormDocDownloader task. The most recently started task
 * is kept in a field.
 */
package com.norrolio.campusapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.callback.RegFormFileDownloadCallback;
import com.norrolio.campusapp.model.candidateModel.RegistrationDetails;
import com.norrolio.campusapp.thread.RegFormDocDownloader;
import com.norrolio.campusapp.utility.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class RegFormAdapter extends BaseAdapter {
    private final int VIEW_TYPE_TEXT = 0;
    private final int VIEW_TYPE_FILE = 1;
    /**
     * Matched exactly and case-sensitively against each field type; any other value gives a text
     * row.
     */
    private final String FIELD_TYPE_FILE = "File Upload";
    private final int VIEW_TYPE_COUNT = 2;
    private Activity activity;
    private ArrayList<RegistrationDetails> regFormList;

    private RegFormFileDownloadCallback downloadCallback;
    /**
     * Holds only the download started last; each tap on a missing file replaces it.
     */
    private RegFormDocDownloader formDocDownloader;

    public RegFormAdapter(ArrayList<RegistrationDetails> regFormList, Activity activity, RegFormFileDownloadCallback downLoadCallback) {
        this.regFormList = regFormList;
        this.activity = activity;
        this.downloadCallback = downLoadCallback;
    }

    @Override
    public int getCount() {
        return regFormList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Text and file rows use different layouts, and ListView recycles only within a kind, so
        // the plain tag always holds a holder filled for this layout.
        switch (getItemViewType(position))
        {
            case VIEW_TYPE_TEXT:
            {
                ViewHolder viewHolder = new ViewHolder();
                if(convertView == null)
                {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reg_form_item_text_layout, parent, false);
                    viewHolder.formTxtHeadTv = (TextView)convertView.findViewById(R.id.tv_reg_form_text_head);
                    viewHolder.formValueTv = (TextView)convertView.findViewById(R.id.tv_reg_form_text_value);
                    convertView.setTag(viewHolder);
                }else
                {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.formTxtHeadTv.setText(regFormList.get(position).getFieldName());
                viewHolder.formValueTv.setText(regFormList.get(position).getFieldValue());
            }
            break;

            case VIEW_TYPE_FILE:
            {
                ViewHolder viewHolder = new ViewHolder();
                if(convertView == null)
                {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reg_form_item_file_layout, parent, false);
                    viewHolder.formFileHeadTv = (TextView)convertView.findViewById(R.id.tv_reg_form_file_head);
                    viewHolder.formViewBtn = (Button)convertView.findViewById(R.id.btn_reg_form_file);
                    convertView.setTag(viewHolder);
                }else
                {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.formFileHeadTv.setText(regFormList.get(position).getFieldName());
                // The listener is replaced on every bind, so a recycled button acts on the field
                // at its current position.
                viewHolder.formViewBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The field value is used three ways: to build the local file, as the
                        // download source, and as the callback argument.
                        File regFormFile = FileUtil.createRegFormFile(regFormList.get(position).getFieldValue());
                        // Open a downloaded PDF directly, hand other files to the callback, otherwise download first
                        if (regFormFile.exists()) {
                            // Matches only when getFileExtension returns exactly ".pdf", including
                            // the dot and in lower case; any other extension goes to the callback.
                            if (FileUtil.getFileExtension(regFormFile).equals(".pdf")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The authority is the package name plus ".provider" and must
                                // match a FileProvider declared for the app. The read-permission
                                // flag lets the viewer open the content URI.
                                intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", regFormFile), "application/pdf");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                activity.startActivity(intent);
                            }else {
                                downloadCallback.onImageDownloadCallback(regFormList.get(position).getFieldValue(), activity);
                            }
                        }else {
                            // The task gets the source value, the target file, the activity, this
                            // row's position and the callback. It is started with execute() and
                            // kept in formDocDownloader.
                            formDocDownloader = new RegFormDocDownloader(regFormList.get(position).getFieldValue(), regFormFile, activity, position, downloadCallback);
                            formDocDownloader.execute();
                        }
                    }
                });
            }
            break;
        }
        return convertView;
    }

    /**
     * True only when the download started last has finished and was started for this position.
     */
    private boolean isFileDownloaded(int position) {
        return formDocDownloader.getStatus() == AsyncTask.Status.FINISHED && position == formDocDownloader.getPosition();
    }

    @Override
    public int getItemViewType(int position) {
        return regFormList.get(position).getFieldType().equals(FIELD_TYPE_FILE)?VIEW_TYPE_FILE:VIEW_TYPE_TEXT;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Shared by both row kinds: text rows fill the head and value views, file rows fill the head
     * view and button.
     */
    private class ViewHolder
    {
        TextView formTxtHeadTv;
        TextView formFileHeadTv;
        Button formViewBtn;
        TextView formValueTv;
    }
}
