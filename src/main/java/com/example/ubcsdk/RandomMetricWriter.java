/*
 * Generates random values for every metric listed in the MetricDefine.txt asset, stores each
 * metric and writes one readable line of its values to a text file. writeRandomData first calls
 * loadDefinitions to fill metricDefinitions, which maps each metric id to a string whose
 * characters name its parameter types. It then builds one MetricBuilder per id, stores its buffer
 * through StorageManager and prints the matching line.
 */
package com.example.ubcsdk;

import android.content.Context;

import com.baidu.yi.sdk.ubc.MetricBuilder;
import com.baidu.yi.sdk.ubc.storage.StorageManager;
import com.baidu.yi.sdk.ubc.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class RandomMetricWriter {
	private final static String logTag = RandomMetricWriter.class.getSimpleName();

	private Context context = null;
	private StorageManager storageManager = null;
	/**
	 * Filled by loadDefinitions and never cleared, so a second writeRandomData call on the same
	 * instance keeps earlier entries and lets duplicate ids replace them.
	 */
	private HashMap metricDefinitions = null;

	public RandomMetricWriter(Context context) {
		this.context = context;
		this.storageManager = StorageManager.getInstance(context);

		this.metricDefinitions = new HashMap();
	}

	private final static String randomString(Random random) {
		final String testWord = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890~!@#$%^&*()_+{}|:\"<>?,./';][=-";
		// nextInt(128) yields 0 to 127, so strings are 1 to 128 characters long, each character
		// drawn uniformly from testWord.
		final int length = random.nextInt(128) + 1;
		final int bound = testWord.length();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; ++i) {
			final char ch = testWord.charAt(random.nextInt(bound));
			sb.append(ch);
		}
		return sb.toString();
	}

	private static void appendHex(StringBuffer sb, byte[] data) {
		for (int i = 0, length = data.length; i < length; ++i) {
			final byte ch = data[i];
			// Java formats a Byte with %x as unsigned, so the byte -1 is written as "ff,".
			sb.append(String.format("%02x,", ch));
		}
	}

	private boolean loadDefinitions() {
		BufferedReader buf = null;
		try {
			buf = new BufferedReader(new InputStreamReader(context.getAssets().open("MetricDefine.txt"), "UTF-8"));
			String line = null;
			while (true) {
				line = buf.readLine();
				if (line == null) {
					break;
				}
				// Only lines beginning with "#" are skipped; an empty line splits to one empty
				// field, substring(2) then throws, and the whole load fails.
				if (line.startsWith("#")) {
					continue;
				}
				// For example, the line "0x10", tab, "ib" maps id 16 to "ib"; a later line with
				// the same id replaces the earlier definition.
				String items[] = line.split("\t");
				// items[0] is MetricId, it start with 0x, so remove 0x.
				final long metricId = Long.parseLong(items[0].substring(2), 16);
				metricDefinitions.put(metricId, items[1]);
			}
			
			buf.close();

			return true;
		} catch (Exception e) {
			// A missing asset, a malformed line or an unparsable id all end here and make the
			// method return false.
			Logger.e(logTag, e.getMessage());
		} finally {
			if (buf != null) {
				try {
					buf.close();
				} catch (Exception e) {
				}
			}
		}

		return false;
	}

	public final boolean writeRandomData(final String filePath) {
		try {
			// The generator is seeded from the clock, so runs started in different milliseconds
			// produce different data.
			final Random random = new Random(System.currentTimeMillis());

			if (!loadDefinitions()) {
				return false;
			}
	
			PrintWriter printWriter = new PrintWriter(filePath);
			byte[] data = null;
			// HashMap iteration has no fixed order, so metrics appear in the output file in no
			// particular order.
			for (Iterator iterator = metricDefinitions.keySet().iterator(); iterator.hasNext();) {
				final Long metricID = (Long) iterator.next();
				final String definition = (String) metricDefinitions.get(metricID);
				MetricBuilder builder = new MetricBuilder(metricID);
				// Each line starts with the id as eight hex digits, so id 16 prints as "00000010,
				// ".
				StringBuffer sb = new StringBuffer(String.format("%08x, ", builder.getMetricId()));
				for (int i = 0; i < definition.length(); ++i) {
					sb.append(String.format("param[%d]=", i));
					// Only 'i' and 's' values are appended to the builder and so stored. Values
					// for 'b', 'c', 'f' and 'o' appear only in the text line, and any other
					// character leaves just its label.
					switch (definition.charAt(i)) {
					case 'b':
						final int dataLength = random.nextInt(2048) + 1;
						data = new byte[dataLength];
						random.nextBytes(data);
						appendHex(sb, data);
						break;
					case 'c':
						final byte chValue = (byte) random.nextInt(128);
						sb.append(chValue).append(", ");
						break;
					case 'i':
						int intValue;
						// Only an 'i' in the first position gets the current time in seconds;
						// later 'i' parameters are random.
						if (i == 0) {
							intValue = (int) (System.currentTimeMillis() / 1000);
						} else {
							intValue = random.nextInt();
						}
						builder.appendINT(intValue);
						sb.append(intValue).append(", ");
						break;
					case 's':
						String str = null;
						// For ids 0xc11 and 0xc15 the string is a random int in decimal, such as
						// "-42"; all other ids get randomString output.
						if ((metricID != 0xc11) && (metricID != 0xc15))
							str = randomString(random);
						else
							str = (new StringBuilder()).append(random.nextInt()).toString();
						builder.appendStringZ(str);
						sb.append(str).append(", ");
						break;
					case 'f':
						final float floatValue = random.nextFloat();
						sb.append(floatValue).append(", ");
						break;
					case 'o':
						final short shortValue = (short) random.nextInt(32768);
						sb.append(shortValue).append(", ");
						break;
					default:
					}
				}
				// The row is stored before its text line is printed, so the file lists only
				// metrics that were already inserted.
				storageManager.insert(metricID, System.currentTimeMillis(), builder.buffer(), 1000);
				printWriter.println(sb.toString());
			}
			printWriter.flush();
			printWriter.close();
		} catch (Exception e) {
			// Any exception from opening the file, building a metric or storing it makes the
			// method report false.
			return false;
		}

		return true;
	}
}
