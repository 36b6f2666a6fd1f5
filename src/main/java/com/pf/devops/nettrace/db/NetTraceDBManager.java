/*
 * Stores captured network trace records in the SQLite table NetTrace and reads them back in
 * batches. Holder keeps a shared instance whose writable connection is opened once, with
 * write-ahead logging turned on, and every method goes through getDatabase. insert always writes
 * uploaded as 0, queryNetworkTraceList reads up to 50 rows with a given uploaded value,
 * updateState changes that value for one row, and the three delete methods remove rows by an id
 * list, by an id ceiling or all at once. Timing values are copied from the bean's trace item map
 * into their own columns.
 */
package com.pf.devops.nettrace.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pf.devops.common.utils.AppUtils;
import com.pf.devops.nettrace.bean.NetworkTraceBean;
import com.pf.devops.nettrace.bean.NetworkTraceDTO;

import java.util.ArrayList;
import java.util.List;

public class NetTraceDBManager {

	private static final String TAG = "NetTraceDBManager";

	private static NetTraceDBManager netTraceDBManager;

	/**
	 * This initializer runs before the constructor body, so the database is already open when
	 * write-ahead logging is turned on.
	 */
	private SQLiteDatabase sqLiteDatabase = new NetTraceDBHelper(AppUtils.getApp()).getWritableDatabase();

	public NetTraceDBManager() {
		try {
			// A failure here is only printed, and the connection is then used in the journal mode
			// it already had.
			sqLiteDatabase.enableWriteAheadLogging();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class Holder {
		/**
		 * Built when Holder is first loaded, that is, on the first getInstance call, and the JVM
		 * runs this initializer once.
		 */
		public static NetTraceDBManager netTraceDBManager = new NetTraceDBManager();

		private Holder() {}
	}

	public static NetTraceDBManager getInstance() {
		return Holder.netTraceDBManager;
	}

	public void deleteAll() {
		try {
			getDatabase().execSQL("delete from NetTrace");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One compiled statement is rebound for each id, and all deletes run in a single transaction;
	 * an id with no matching row deletes nothing, and an empty list commits an empty transaction.
	 */
	public void deleteBatch(List<Long> list) {
		SQLiteStatement statement = null;
		try {
			statement = getDatabase().compileStatement("delete from NetTrace where id =?");
			getDatabase().beginTransaction();
			for (Long id : list) {
				statement.bindLong(1, id);
				statement.executeUpdateDelete();
			}
			getDatabase().setTransactionSuccessful();
			getDatabase().endTransaction();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	/**
	 * Removes every row with id at most lastRecordId, whatever its uploaded value; for example 120
	 * removes ids 1 to 120 and keeps 121 and above.
	 */
	public void deleteBeforeLastRecordId(final Long lastRecordId) {
		try {
			String sql = "delete from NetTrace where id <= " + lastRecordId;
			getDatabase().execSQL(sql);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	/**
	 * 获取数据库对象
	 */
	public SQLiteDatabase getDatabase() {
		return sqLiteDatabase;
	}

	/**
	 * Returns the row id given by SQLiteDatabase.insert, or -1 if the insert fails; exceptions
	 * thrown while building the values are not caught here.
	 */
	public long insert(NetworkTraceBean bean) {
		return getDatabase().insert("NetTrace", null, getContentValues(bean));

	}

	/**
	 * The suppression covers the getColumnIndex calls below, whose results are passed straight to
	 * the cursor getters.
	 */
	@SuppressLint("Range")
	public List<NetworkTraceDTO> queryNetworkTraceList(int state) {
		List<NetworkTraceDTO> list = new ArrayList<>();
		SQLiteDatabase db = getDatabase();
		// Rows come back in insert order, at most 50 per call, so that every row up to the last
		// one's id is in the batch. Because the offset is always 0, repeated calls return the same
		// rows until those rows change state or are deleted.
		Cursor cursor = db.query("NetTrace", null, "uploaded=?", new String[]{state + ""}, null, null, "id asc", " 0,50");
		try {
			while (cursor.moveToNext()) {
				NetworkTraceDTO networkTraceDTO = new NetworkTraceDTO();
				networkTraceDTO.setDbId(cursor.getInt(cursor.getColumnIndex("id")));
				networkTraceDTO.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				networkTraceDTO.setScheme(cursor.getString(cursor.getColumnIndex("scheme")));
				networkTraceDTO.setHost(cursor.getString(cursor.getColumnIndex("host")));
				networkTraceDTO.setPort(cursor.getString(cursor.getColumnIndex("port")));
				networkTraceDTO.setPath(cursor.getString(cursor.getColumnIndex("path")));
				networkTraceDTO.setMethod(cursor.getString(cursor.getColumnIndex("method")));
				networkTraceDTO.setRequestContentType(cursor.getString(cursor.getColumnIndex("contentType")));
				networkTraceDTO.setErrorMsg(cursor.getString(cursor.getColumnIndex("errorMsg")));
				networkTraceDTO.setStatusCode(cursor.getInt(cursor.getColumnIndex("statusCode")));
				networkTraceDTO.setResponseBodySize(cursor.getInt(cursor.getColumnIndex("responseBodySize")));
				networkTraceDTO.setRequestBodySize(cursor.getInt(cursor.getColumnIndex("requestBodySize")));

				networkTraceDTO.setNetworkType(cursor.getString(cursor.getColumnIndex("networkType")));
				networkTraceDTO.setOperator(cursor.getString(cursor.getColumnIndex("operator")));
				networkTraceDTO.setRequestTime(cursor.getLong(cursor.getColumnIndex("time")));
				networkTraceDTO.setAppVersion(cursor.getString(cursor.getColumnIndex("appVersion")));
				networkTraceDTO.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));


				networkTraceDTO.setTotalTime(cursor.getLong(cursor.getColumnIndex("totalTime")));
				networkTraceDTO.setDns(cursor.getLong(cursor.getColumnIndex("dns")));
				networkTraceDTO.setSecureConnect(cursor.getLong(cursor.getColumnIndex("secureConnect")));
				networkTraceDTO.setConnect(cursor.getLong(cursor.getColumnIndex("connect")));
				networkTraceDTO.setRequestHeaders(cursor.getLong(cursor.getColumnIndex("requestHeaders")));
				networkTraceDTO.setRequestBody(cursor.getLong(cursor.getColumnIndex("requestBody")));
				networkTraceDTO.setResponseHeaders(cursor.getLong(cursor.getColumnIndex("responseHeaders")));
				networkTraceDTO.setResponseBody(cursor.getLong(cursor.getColumnIndex("responseBody")));

				list.add(networkTraceDTO);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Unlike the other write methods, this one does not catch SQL errors, so they reach the
	 * caller.
	 */
	public void updateState(int networkId, int uploadState) {
		getDatabase().execSQL("update NetTrace set uploaded = ? where id = ?", new Object[]{uploadState, networkId});
	}

	/**
	 * Builds one row from the bean; the eight timing columns are looked up by key in
	 * getTraceItemList, and a key absent from that map puts null for its column.
	 */
	private ContentValues getContentValues(NetworkTraceBean networkTraceBean) {
		ContentValues values = new ContentValues();

		values.put("time", networkTraceBean.getTime());
		// Each new row starts with uploaded 0, so queryNetworkTraceList(0) returns it until
		// updateState sets another value.
		values.put("uploaded", 0);
		values.put("url", networkTraceBean.getUrl());
		values.put("scheme", networkTraceBean.getScheme());
		values.put("host", networkTraceBean.getHost());
		values.put("port", networkTraceBean.getPort());
		values.put("path", networkTraceBean.getPath());
		values.put("method", networkTraceBean.getMethod());
		values.put("contentType", networkTraceBean.getContentType());
		values.put("statusCode", networkTraceBean.getStatusCode());
		values.put("errorMsg", networkTraceBean.getErrorMsg());
		values.put("requestBodySize", networkTraceBean.getRequestBodySize());
		values.put("responseBodySize", networkTraceBean.getResponseBodySize());

		values.put("networkType", networkTraceBean.getNetworkType());
		values.put("operator", networkTraceBean.getOperator());
		values.put("appVersion", networkTraceBean.getAppVersion());
		values.put("deviceId", networkTraceBean.getDeviceId());

		values.put("totalTime", networkTraceBean.getTraceItemList().get("totalTime"));
		values.put("dns", networkTraceBean.getTraceItemList().get("dns"));
		values.put("secureConnect", networkTraceBean.getTraceItemList().get("secureConnect"));
		values.put("connect", networkTraceBean.getTraceItemList().get("connect"));
		values.put("requestHeaders", networkTraceBean.getTraceItemList().get("requestHeaders"));
		values.put("requestBody", networkTraceBean.getTraceItemList().get("requestBody"));
		values.put("responseHeaders", networkTraceBean.getTraceItemList().get("responseHeaders"));
		values.put("responseBody", networkTraceBean.getTraceItemList().get("responseBody"));
		return values;
	}
}
