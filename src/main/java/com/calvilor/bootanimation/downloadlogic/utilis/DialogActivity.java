/*
 * Activity styled as a two-button dialog whose title, message and button labels come from string
 * resource IDs in the launching Intent. Views are looked up once in onCreate, then filled and
 * wired in onStart, so this runs again each time the activity comes back to the foreground. The OK
 * and Cancel buttons each broadcast an action and finish the activity. The static visible flag
 * lets other code check whether an instance currently exists.
 */
package com.calvilor.bootanimation.downloadlogic.utilis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.calvilor.bootanimation.R;

public class DialogActivity extends Activity {
	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;
	private View divider;
	/**
	 * Set in onCreate and cleared in onDestroy, and volatile so a read on another thread sees the
	 * latest write.
	 */
	public static volatile boolean visible = false;

	@Override
	protected void onCreate(final Bundle sis) {
		super.onCreate(sis);
		setContentView(R.layout.custom_alert_dialog);
		this.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleView = (TextView) this.findViewById(R.id.dialog_title);
		messageView = (TextView) this.findViewById(R.id.dialog_message);
		positiveButton = (Button) this.findViewById(R.id.positive_btn);
		negativeButton = (Button) this.findViewById(R.id.negative_btn);
		divider = this.findViewById(R.id.button_divider);
		visible = true;

	}

	@Override
	protected void onDestroy() {
		visible = false;
		super.onDestroy();
	}

	@Override
	protected void onStart() {

		super.onStart();
		Intent intent = this.getIntent();
		if (intent != null) {
			// Each extra defaults to 0 when absent. Because setText(0) throws
			// Resources.NotFoundException, the launching Intent must supply all four IDs.
			int titleStrId = intent.getIntExtra("title", 0);
			titleView.setText(titleStrId);
			int msgStrId = intent.getIntExtra("message", 0);
			messageView.setText(msgStrId);
			int okStrId = intent.getIntExtra("ok", 0);
			positiveButton.setText(okStrId);
			int cancelStrId = intent.getIntExtra("cancel", 0);
			negativeButton.setText(cancelStrId);
		}
		positiveButton.setVisibility(View.VISIBLE);
		negativeButton.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);
		positiveButton.setOnClickListener(new DialogOkListener(this));
		negativeButton.setOnClickListener(new DialogCancelListener(this));

	}

}
