/*
 * Runs as a TimerTask that, in one pass, sends five kinds of pending records in a fixed order:
 * activity, activity report, sleep, sleep report, then activity summary. For each kind it reads
 * the pending list from SyncManager and uploads it through ApiClient with the owner's email,
 * access token and host. Activity, activity report and summary rows go under OpenApiActivity, and
 * both sleep kinds go under OpenApiSleep. The sent rows are deleted by rowid only when the result
 * code equals "100". A fresh DatabaseHelper then queries the rows left for the owner's email, and
 * a failed upload leaves its rows for a later run.
 */
package com.brivaza.android.sdk.am.data;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.brivaza.android.sdk.api.ApiClient;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Uploads the pending AM records of each table and deletes those rows once the server accepted them.
 */
final class UploadTask extends TimerTask {
	/**
	 * owner supplies the shared state read on every pass (context, email, accessToken, host and
	 * debugEnabled); the task holds no state of its own.
	 */
	final SyncManager owner;

	/**
	 * The task keeps a reference to owner rather than copying its fields, so a token or host
	 * changed on owner takes effect on the next run.
	 */
	UploadTask(SyncManager owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// A null list and an empty list both skip this table: null takes the first branch, and an
		// empty list fails the size check, so nothing is uploaded or deleted.
		ArrayList pending = SyncManager.getActivityList(this.owner);
		// prefs is shared by all five debug blocks and is assigned only when debugEnabled is true.
		SharedPreferences prefs;
		if (pending == null) {
			if (this.owner.debugEnabled) {
			}
		} else {
			if ((pending != null) && (pending.size() > 0)) {
				if (this.owner.debugEnabled) {
				}
				// uploaded starts false, so an exception from ApiClient leaves the rows in place;
				// only a result code equal to "100" counts as accepted.
				boolean uploaded = false;
				try {
					// The string literal is the receiver of equals, so a null result code gives
					// false instead of throwing.
					uploaded = "100".equals(new ApiClient(this.owner.context).upload("OpenApiActivity", this.owner.email, this.owner.accessToken, pending, this.owner.host).getResultCode());
					if (this.owner.debugEnabled)
						new StringBuilder().append("上传结果 = ").append(uploaded);
				} catch (Exception e) {
					// Catching Exception keeps one failed upload from ending the run, so the
					// remaining tables still get their turn.
					e.printStackTrace();
				}
				// The delete step runs only after acceptance, so rows are removed after the server
				// answered and never before the upload.
				if (uploaded) {
					// A new helper is opened just for the delete and closed right after it: its db
					// field is closed and nulled first, then the helper itself.
					DatabaseHelper helper = new DatabaseHelper(this.owner.context);
					boolean deleted = deleteUploaded(helper, "TB_AM_Activity", pending);
					if (this.owner.debugEnabled)
						new StringBuilder().append("删除结果 = ").append(deleted);
					if ((helper.db != null) && (helper.db.isOpen())) {
						helper.db.close();
						helper.db = null;
					}
					helper.close();
				}
				if (this.owner.debugEnabled) {
					prefs = this.owner.context.getSharedPreferences("brivaza.sdk.author", 0);
					String value = prefs.getString("email", "");
					new StringBuilder().append("email = ").append(value);
					value = prefs.getString("apiName", "");
					new StringBuilder().append("apiName = ").append(value);
					value = prefs.getString("Host", "");
					new StringBuilder().append("Host = ").append(value);
					value = prefs.getString("accessToken", "");
					new StringBuilder().append("accessToken = ").append(value);
					value = prefs.getString("refreshToken", "");
					new StringBuilder().append("refreshToken = ").append(value);
					value = prefs.getString("client_id", "");
					new StringBuilder().append("client_id = ").append(value);
					value = prefs.getString("client_secret", "");
					new StringBuilder().append("client_secret = ").append(value);
				}
				// The check query runs whether or not the upload succeeded, selecting every row of
				// this table whose iHealthID equals the owner's email as escaped by
				// sqlEscapeString.
				DatabaseHelper checkHelper = new DatabaseHelper(this.owner.context);
				Cursor cursor = checkHelper.query("TB_AM_Activity", null, "iHealthID=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.owner.email)));
				if (this.owner.debugEnabled)
					new StringBuilder().append("再取一次验证删除成功 ==> 取得条目数 = ").append(cursor.getCount());
				// closeQuietly releases the cursor before the database, so no cursor outlives its
				// connection.
				closeQuietly(checkHelper, cursor);
			}
		}
		// Activity report rows go under the same OpenApiActivity name as plain activity rows; only
		// the table used for deleting and checking differs.
		pending = SyncManager.getActivityReportList(this.owner);
		if (pending == null) {
			if (this.owner.debugEnabled) {
			}
		} else {
			if ((pending != null) && (pending.size() > 0)) {
				if (this.owner.debugEnabled) {
				}
				boolean uploaded = false;
				try {
					uploaded = "100".equals(new ApiClient(this.owner.context).upload("OpenApiActivity", this.owner.email, this.owner.accessToken, pending, this.owner.host).getResultCode());
					if (this.owner.debugEnabled)
						new StringBuilder().append("上传结果 = ").append(uploaded);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (uploaded) {
					DatabaseHelper helper = new DatabaseHelper(this.owner.context);
					// Deleting from TB_AM_ActivityReport uses the rows just read for this table,
					// so a rowid from another table is never applied here.
					boolean deleted = deleteUploaded(helper, "TB_AM_ActivityReport", pending);
					if (this.owner.debugEnabled)
						new StringBuilder().append("删除结果 = ").append(deleted);
					if ((helper.db != null) && (helper.db.isOpen())) {
						helper.db.close();
						helper.db = null;
					}
					helper.close();
				}
				if (this.owner.debugEnabled) {
					prefs = this.owner.context.getSharedPreferences("brivaza.sdk.author", 0);
					String value = prefs.getString("email", "");
					new StringBuilder().append("email = ").append(value);
					value = prefs.getString("apiName", "");
					new StringBuilder().append("apiName = ").append(value);
					value = prefs.getString("Host", "");
					new StringBuilder().append("Host = ").append(value);
					value = prefs.getString("accessToken", "");
					new StringBuilder().append("accessToken = ").append(value);
					value = prefs.getString("refreshToken", "");
					new StringBuilder().append("refreshToken = ").append(value);
					value = prefs.getString("client_id", "");
					new StringBuilder().append("client_id = ").append(value);
					value = prefs.getString("client_secret", "");
					new StringBuilder().append("client_secret = ").append(value);
				}
				DatabaseHelper checkHelper = new DatabaseHelper(this.owner.context);
				Cursor cursor = checkHelper.query("TB_AM_ActivityReport", null, "iHealthID=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.owner.email)));
				if (this.owner.debugEnabled)
					new StringBuilder().append("再取一次验证删除成功 ==> 取得条目数 = ").append(cursor.getCount());
				closeQuietly(checkHelper, cursor);
			}
		}
		// Sleep rows are sent under the OpenApiSleep name, and a failure here does not undo
		// deletes already done for the activity tables above.
		pending = SyncManager.getSleepList(this.owner);
		if (pending == null) {
			if (this.owner.debugEnabled) {
			}
		} else {
			if ((pending != null) && (pending.size() > 0)) {
				if (this.owner.debugEnabled) {
				}
				boolean uploaded = false;
				try {
					uploaded = "100".equals(new ApiClient(this.owner.context).upload("OpenApiSleep", this.owner.email, this.owner.accessToken, pending, this.owner.host).getResultCode());
					if (this.owner.debugEnabled)
						new StringBuilder().append("上传结果 = ").append(uploaded);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (uploaded) {
					DatabaseHelper helper = new DatabaseHelper(this.owner.context);
					boolean deleted = deleteUploaded(helper, "TB_AM_Sleep", pending);
					if (this.owner.debugEnabled)
						new StringBuilder().append("删除结果 = ").append(deleted);
					if ((helper.db != null) && (helper.db.isOpen())) {
						helper.db.close();
						helper.db = null;
					}
					helper.close();
				}
				if (this.owner.debugEnabled) {
					prefs = this.owner.context.getSharedPreferences("brivaza.sdk.author", 0);
					String value = prefs.getString("email", "");
					new StringBuilder().append("email = ").append(value);
					value = prefs.getString("apiName", "");
					new StringBuilder().append("apiName = ").append(value);
					value = prefs.getString("Host", "");
					new StringBuilder().append("Host = ").append(value);
					value = prefs.getString("accessToken", "");
					new StringBuilder().append("accessToken = ").append(value);
					value = prefs.getString("refreshToken", "");
					new StringBuilder().append("refreshToken = ").append(value);
					value = prefs.getString("client_id", "");
					new StringBuilder().append("client_id = ").append(value);
					value = prefs.getString("client_secret", "");
					new StringBuilder().append("client_secret = ").append(value);
				}
				DatabaseHelper checkHelper = new DatabaseHelper(this.owner.context);
				// The count is read only when debugEnabled is set, but the query and the close run
				// every time.
				Cursor cursor = checkHelper.query("TB_AM_Sleep", null, "iHealthID=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.owner.email)));
				if (this.owner.debugEnabled)
					new StringBuilder().append("再取一次验证删除成功 ==> 取得条目数 = ").append(cursor.getCount());
				closeQuietly(checkHelper, cursor);
			}
		}
		// Sleep report rows share the OpenApiSleep name with sleep rows and go through the same
		// upload, delete and check steps.
		pending = SyncManager.getSleepReportList(this.owner);
		if (pending == null) {
			if (this.owner.debugEnabled) {
			}
		} else {
			if ((pending != null) && (pending.size() > 0)) {
				if (this.owner.debugEnabled) {
				}
				boolean uploaded = false;
				try {
					uploaded = "100".equals(new ApiClient(this.owner.context).upload("OpenApiSleep", this.owner.email, this.owner.accessToken, pending, this.owner.host).getResultCode());
					if (this.owner.debugEnabled)
						new StringBuilder().append("上传结果 = ").append(uploaded);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (uploaded) {
					DatabaseHelper helper = new DatabaseHelper(this.owner.context);
					boolean deleted = deleteUploaded(helper, "TB_AM_SleepReport", pending);
					if (this.owner.debugEnabled)
						new StringBuilder().append("删除结果 = ").append(deleted);
					if ((helper.db != null) && (helper.db.isOpen())) {
						helper.db.close();
						helper.db = null;
					}
					helper.close();
				}
				if (this.owner.debugEnabled) {
					prefs = this.owner.context.getSharedPreferences("brivaza.sdk.author", 0);
					String value = prefs.getString("email", "");
					new StringBuilder().append("email = ").append(value);
					value = prefs.getString("apiName", "");
					new StringBuilder().append("apiName = ").append(value);
					value = prefs.getString("Host", "");
					new StringBuilder().append("Host = ").append(value);
					value = prefs.getString("accessToken", "");
					new StringBuilder().append("accessToken = ").append(value);
					value = prefs.getString("refreshToken", "");
					new StringBuilder().append("refreshToken = ").append(value);
					value = prefs.getString("client_id", "");
					new StringBuilder().append("client_id = ").append(value);
					value = prefs.getString("client_secret", "");
					new StringBuilder().append("client_secret = ").append(value);
				}
				DatabaseHelper checkHelper = new DatabaseHelper(this.owner.context);
				Cursor cursor = checkHelper.query("TB_AM_SleepReport", null, "iHealthID=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.owner.email)));
				if (this.owner.debugEnabled)
					new StringBuilder().append("再取一次验证删除成功 ==> 取得条目数 = ").append(cursor.getCount());
				closeQuietly(checkHelper, cursor);
			}
		}
		// Activity summary rows come last and are sent under OpenApiActivity; as in the other
		// tables, the null branch does nothing.
		pending = SyncManager.getActivitySummaryList(this.owner);
		if (pending == null) {
			if (!this.owner.debugEnabled)
				;
		} else {
			if ((pending != null) && (pending.size() > 0)) {
				if (this.owner.debugEnabled) {
				}
				boolean uploaded = false;
				try {
					uploaded = "100".equals(new ApiClient(this.owner.context).upload("OpenApiActivity", this.owner.email, this.owner.accessToken, pending, this.owner.host).getResultCode());
					if (this.owner.debugEnabled)
						new StringBuilder().append("上传结果 = ").append(uploaded);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If three summary rows with rowids 4, 7 and 9 were sent and the code came back
				// "100", exactly those three rowids are deleted.
				if (uploaded) {
					DatabaseHelper helper = new DatabaseHelper(this.owner.context);
					boolean deleted = deleteUploaded(helper, "TB_AM_ActivitySummary", pending);
					if (this.owner.debugEnabled)
						new StringBuilder().append("删除结果 = ").append(deleted);
					if ((helper.db != null) && (helper.db.isOpen())) {
						helper.db.close();
						helper.db = null;
					}
					helper.close();
				}
				if (this.owner.debugEnabled) {
					prefs = this.owner.context.getSharedPreferences("brivaza.sdk.author", 0);
					String value = prefs.getString("email", "");
					new StringBuilder().append("email = ").append(value);
					value = prefs.getString("apiName", "");
					new StringBuilder().append("apiName = ").append(value);
					value = prefs.getString("Host", "");
					new StringBuilder().append("Host = ").append(value);
					value = prefs.getString("accessToken", "");
					new StringBuilder().append("accessToken = ").append(value);
					value = prefs.getString("refreshToken", "");
					new StringBuilder().append("refreshToken = ").append(value);
					value = prefs.getString("client_id", "");
					new StringBuilder().append("client_id = ").append(value);
					value = prefs.getString("client_secret", "");
					new StringBuilder().append("client_secret = ").append(value);
				}
				DatabaseHelper checkHelper = new DatabaseHelper(this.owner.context);
				Cursor cursor = checkHelper.query("TB_AM_ActivitySummary", null, "iHealthID=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.owner.email)));
				if (this.owner.debugEnabled)
					new StringBuilder().append("再取一次验证删除成功 ==> 取得条目数 = ").append(cursor.getCount());
				closeQuietly(checkHelper, cursor);
			}
		}
	}

	/** Deletes only the uploaded rows, by their rowid: a record stored since the list was read stays for the next run. */
	private static boolean deleteUploaded(DatabaseHelper helper, String table, ArrayList pending) {
		// deleted starts false, so an empty list returns false. With rows, the result is true if
		// any delete call returned true; for example, false, true, false gives true.
		boolean deleted = false;
		for (Object row : pending) {
			// Each row is cast to AmUploadData, so a list holding any other type throws
			// ClassCastException here after the rows before it were already deleted.
			deleted |= helper.delete(table, "rowid = ?", new String[] { String.valueOf(((AmUploadData) row).rowId) });
		}
		return deleted;
	}

	/**
	 * Closes the cursor if present, then the open database handle, clearing helper.db so a later
	 * close does not reach it again, and finally the helper itself.
	 */
	private static void closeQuietly(DatabaseHelper helper, Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
		// helper must not be null, since only cursor is null-checked.
		if ((helper.db != null) && (helper.db.isOpen())) {
			helper.db.close();
			helper.db = null;
		}
		helper.close();
	}
}
