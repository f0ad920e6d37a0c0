/*
 * Downloads the book zip from the book_url string on the AsyncTask thread pool, writes it to
 * book.zip beside the book folder while publishing the percentage, then unpacks every file entry
 * flat into the book folder. onProgressUpdate and onPostExecute run on the main thread and update
 * MainActivity's views. On success they hide the pre-download view and load the index; on failure
 * they show the connection failure view. Any throwable in the background step deletes the zip and
 * yields false.
 */
package com.aldavel.commons;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldavel.commons.activities.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the book zip at book_url and unpacks it where BookReader reads it.
 */
public class S3Data {

	public static void downloadBookZip(final MainActivity activity) {
		final String bookUrl = activity.getString(R.string.book_url);
		final File bookDir = BookReader.bookFile(activity, "index.json").getParentFile();
		AsyncTask<Void, Integer, Boolean> download = new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				File zip = new File(bookDir.getParentFile(), "book.zip");
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(bookUrl).openConnection();
					// getContentLength returns -1 when the server sends no length, and then no
					// progress is ever published.
					int length = connection.getContentLength();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(zip);
					byte[] buffer = new byte[8192];
					long done = 0;
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						done += n;
						if (length > 0) {
							// done is a long, so done * 100 cannot overflow; with length 200000
							// and done 50000 the bar gets 25.
							publishProgress((int) (done * 100 / length));
						}
					}
					out.close();
					in.close();

					// The index goes last, so a half unpacked book does not count as available.
					bookDir.mkdirs();
					File index = new File(bookDir, "index.json");
					ZipInputStream entries = new ZipInputStream(new FileInputStream(zip));
					for (ZipEntry entry; (entry = entries.getNextEntry()) != null;) {
						if (entry.isDirectory()) {
							continue;
						}
						String name = new File(entry.getName()).getName();
						// index.json is written under a .part name and renamed only after every
						// other entry is written, so isBookAvailable stays false until the whole
						// book is in place.
						File target = new File(bookDir, name.equals("index.json") ? "index.json.part" : name);
						OutputStream file = new FileOutputStream(target);
						Utils.copy(entries, file);
						file.close();
					}
					entries.close();
					zip.delete();
					// The task's result is the result of renameTo. A zip without index.json leaves
					// no .part file, so the rename fails and the activity shows the connection
					// failure.
					return new File(bookDir, "index.json.part").renameTo(index);
				} catch (Throwable t) {
					t.printStackTrace();
					zip.delete();
					return false;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressBar1);
				progressBar.setProgress(values[0]);
				TextView percentage = (TextView) activity.findViewById(R.id.progessPercentage);
				percentage.setText(values[0] + "%");
			}

			@Override
			protected void onPostExecute(Boolean downloaded) {
				if (downloaded) {
					activity.hidePreDownload();
					activity.loadIndex();
				} else {
					activity.findViewById(R.id.connectionFailed).setVisibility(View.VISIBLE);
				}
			}
		};
		// On the thread pool executor the download runs alongside other AsyncTasks instead of
		// queueing behind them on the serial executor.
		download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
