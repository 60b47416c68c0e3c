/*
 * Dialog that collects a name, author, contact and category for a boot animation file and passes
 * them to the upload listener. onCreate registers an UploadResultReceiver, and the dismiss
 * listener unregisters it, so the receiver is active from onCreate until dismissal. onCreate also
 * checks the file at filePath: if the file is missing or above the size limit, it disables the
 * share button and the name field and shows a toast. The fields are package-visible because the
 * listeners and the receiver read and write them.
 */
package com.calvilor.bootanimation.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.calvilor.bootanimation.R;

import java.io.File;

public final class ShareBootAnimDialog extends Dialog {
    Button shareButton;
    @SuppressWarnings("unused")
	private Button cancelButton;
    private InputMethodManager inputMethodManager;
    EditText contactEdit;
    @SuppressWarnings("unused")
	private ArrayAdapter typeAdapter;
    Spinner typeSpinner;
    EditText nameEdit;
    EditText authorEdit;
    String filePath;
    long fileSize;
    Activity activity;
    ProgressDialog progressDialog;
    /**
     * Labels for the category spinner, eight entries; the selected label's text is sent as the
     * type.
     */
    private static final String[] typeNames = { "\u5176\u5B83", "\u4EBA\u7269", "\u98CE\u666F",
			"\u52A8\u6F2B", "\u552F\u7F8E", "\u641E\u7B11", "\u79D1\u6280", "\u660E\u661F" };

    /**
     * Created and registered in onCreate and unregistered by ShareDismissListener; that receiver
     * reports the outcome to resultCallback.
     */
    UploadResultReceiver uploadReceiver;
    UploadResultCallback resultCallback;

    public ShareBootAnimDialog(Activity activity, String filePath, UploadResultCallback resultCallback) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
        inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
        this.filePath = filePath;
        this.resultCallback = resultCallback;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.share_bootanim_dialog);
        uploadReceiver = new UploadResultReceiver(this);
        uploadReceiver.register();
        setOnDismissListener(new ShareDismissListener(this));
        shareButton = (Button) findViewById(R.id.share_btn);
        shareButton.setOnClickListener(new ShareUploadClickListener(this));
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new ShareCancelClickListener(this));
        // The adapter is built here and attached to typeSpinner further down, once the spinner has
        // been looked up.
        typeAdapter = new ArrayAdapter(activity, R.layout.sharedialog_spinner_item, typeNames);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nameEdit = (EditText) findViewById(R.id.sharebootaim_name_edit);
        contactEdit = (EditText) findViewById(R.id.sharebootaim_contact_to_edit);
        // fileSize stays 0 when the file is missing; the upload listener sends it as the size
        // extra.
        File file = new File(filePath);
        if (!file.exists()) {
            Toast.makeText(activity, R.string.sharebootaim_no_exist, 1).show();
            shareButton.setEnabled(false);
            nameEdit.setEnabled(false);
        } else {
            fileSize = file.length();
            // uploads are limited to 20 MB
            if (fileSize > 20971520) {
                Toast.makeText(activity, R.string.boot_anim_too_large, 1).show();
                shareButton.setEnabled(false);
                nameEdit.setEnabled(false);
            }
        }
        authorEdit = (EditText) findViewById(R.id.sharebootaim_author_edit);
        typeSpinner = (Spinner) findViewById(R.id.sharebootaim_type_edit);
        typeSpinner.setAdapter(typeAdapter);
        // The watcher enables the share button once the name is non-empty. A disabled nameEdit
        // takes no typing, so a missing or oversized file keeps the button off.
        nameEdit.addTextChangedListener(new ShareNameTextWatcher(this));
        nameEdit.requestFocus();
        inputMethodManager.showSoftInput(nameEdit, 1);
    }
}
