/*
 * A test screen whose five buttons each run one operation against the metric storage: dump the
 * stored metrics to a file, clear them, insert one fixed metric, insert one random metric per
 * definition while listing the values in a text file, or submit a fixed metric twice. onCreate
 * binds the buttons and registers this activity as their shared listener, so it must run before
 * any click. onClick then tells the buttons apart by object reference. Each branch except submit
 * shows black text while working, then blue text on success or red text on failure.
 */
package com.example.ubcsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.yi.sdk.ubc.MetricBuilder;
import com.baidu.yi.sdk.ubc.UBCStatistic;
import com.baidu.yi.sdk.ubc.storage.StorageManager;
import com.calvilor.bootanimation.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity implements View.OnClickListener {
	private final static String logTag = MainActivity.class.getSimpleName();

	private TextView resultView = null;
	private Button dumpButton = null;
	private Button insertButton = null;
	private Button randomInsertButton = null;
	private Button deleteButton = null;
	private Button submitButton = null;

	/**
	 * Every branch runs synchronously, so the black progress text is replaced by the outcome text
	 * before this method returns.
	 */
	@Override
	public void onClick(View view) {
		if (view == dumpButton) {
			resultView.setTextColor(Color.BLACK);
			resultView.setText("dump...");
			MetricDumper dumper = new MetricDumper(this);
			final String filePath = "/mnt/sdcard/ubc_sdk_dump.db";
			// dumpToFile returns false both when storage holds no metrics and when writing the
			// file throws, so the red message covers both cases.
			if (dumper.dumpToFile(filePath)) {
				resultView.setTextColor(Color.BLUE);
				resultView.setText("dump successfully!!\n" + filePath);
			} else {
				resultView.setTextColor(Color.RED);
				resultView.setText("dump failed!!!!!!!!");
			}
		} else if (view == deleteButton) {
			resultView.setTextColor(Color.BLACK);
			resultView.setText("delte...");
			StorageManager storageManager = StorageManager.getInstance(this);
			// The count returned by clear is shown as the number of deleted items.
			final int count = storageManager.clear();
			resultView.setTextColor(Color.BLUE);
			resultView.setText("delete " + count + " items succesfully!!");
		} else if (view == insertButton) {
			resultView.setTextColor(Color.BLACK);
			resultView.setText("insert...");
			MetricInserter inserter = new MetricInserter(this);
			// The boolean from insertMetric is ignored, so this branch reports success unless the
			// call throws.
			inserter.insertMetric();
			resultView.setTextColor(Color.BLUE);
			resultView.setText("insert successfully!!");
		} else if (view == randomInsertButton) {
			resultView.setTextColor(Color.BLACK);
			resultView.setText("random insert...");
			// The file name takes the form year, month and day, an underscore, then
			// hours-minutes-seconds. Two clicks within the same second therefore reuse one name.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HH-mm-ss");
			String timeString = formatter.format(new Date());
			File storageDir = new File("/mnt/sdcard/RandomData/");
			if (!storageDir.exists()) {
				// The result of mkdirs is not checked; if the folder cannot be made,
				// writeRandomData fails on opening the file and the red message is shown.
				storageDir.mkdirs();
			}
			final String fileName = "/mnt/sdcard/RandomData/" + timeString + ".txt";
			RandomMetricWriter writer = new RandomMetricWriter(this);
			if (writer.writeRandomData(fileName)) {
				resultView.setTextColor(Color.BLUE);
				resultView.setText("random insert successfully!!\n" + fileName);
			} else {
				resultView.setTextColor(Color.RED);
				resultView.setText("random insert failed!!!!!!!!");
			}
		} else if (view == submitButton) {
			// The loop runs for i = 0 and 1, submitting the same metric twice with a fresh
			// seconds-resolution timestamp each time; this branch never updates resultView.
			for (int i = 0; i <= 1; ++i) {
				final int timestamp = (int) (System.currentTimeMillis() / 1000);
				final String sourec = "111";
				final String desc = "test:com.example.test";
				final short level = 1;
				MetricBuilder builder = new MetricBuilder(1113L, timestamp, sourec, desc, level);
				UBCStatistic statistic = UBCStatistic.getInstance(this, UBCStatistic.getUID(), "7000");
				statistic.submit(builder);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById lookups below, or they would find no
		// views.
		setContentView(R.layout.activity_main);

		resultView = (TextView) findViewById(R.raw.anim_rebooton_def);
		dumpButton = (Button) findViewById(R.raw.channel);
		dumpButton.setOnClickListener(this);

		deleteButton = (Button) findViewById(R.raw.desc);
		deleteButton.setOnClickListener(this);

		insertButton = (Button) findViewById(2131099654);
		insertButton.setOnClickListener(this);

		randomInsertButton = (Button) findViewById(2131099653);
		randomInsertButton.setOnClickListener(this);

		submitButton = (Button) findViewById(2131099655);
		submitButton.setOnClickListener(this);
	}
}
