/*
 * Uploads pending weight results on a timer and removes them locally once the server accepts them.
 * It takes the list from SyncUploader, sends it as "OpenApiWeight" with the manager's iHealthId,
 * access token and host, and treats only result code "100" as success. On success each uploaded
 * row is deleted by its PhoneDataID and that DAO's database is closed. It then queries TB_HSResult
 * again for the same iHealthID to count what is left, and closes that cursor and database. The
 * manager supplies the context, credentials and debug flag to every step.
 */
package com.brivaza.android.sdk.hs.data;

import android.content.SharedPreferences;
import android.database.Cursor;

import com.brivaza.android.sdk.api.ApiClient;

import java.util.ArrayList;
import java.util.Map;
import java.util.TimerTask;

//数据上传任务
final class UploadTask extends TimerTask
{

	final SyncUploader manager;

	UploadTask( SyncUploader uploader )
	{
		super( );
		manager = uploader;
	}

	@Override
	public final void run()
	{
		// A null list ends the run; an empty list skips the upload, the delete and the check
		// below.
		final ArrayList dataList = SyncUploader.getUploadList( manager );
		if ( dataList == null )
		{
			return;
		}

		if ( dataList != null && dataList.size() > 0 )
		{
			boolean uploaded = false;
			try
			{
				final ApiClient apiClient = new ApiClient( manager.context );
				// Only the exact code "100" counts as success; any other code, or an exception
				// from the call, leaves uploaded false, so every row stays stored for a later run.
				uploaded = "100".equals( apiClient.upload( "OpenApiWeight", manager.iHealthId, manager.accessToken, dataList, manager.host ).getResultCode( ) );
				if ( manager.debugEnabled )
				{
					final StringBuilder sb = new StringBuilder( );
					sb.append( "上传结果 = " ).append( uploaded );
				}
			} catch ( final Exception exception )
			{
				exception.printStackTrace( );
			}
			// 上传成功后删除本地记录
			if ( uploaded )
			{
				final HsResultDao dao = new HsResultDao( manager.context );
				// Removes only the rows in dataList, by their PhoneDataID: a result stored since the
				// list was read stays for the next upload.
				boolean deleted = false;
				for ( final Object row : dataList )
				{
					// deleted ends true if any single delete reported success, so three rows where
					// one delete fails still give true.
					deleted |= dao.delete( "TB_HSResult", "PhoneDataID = ?", new String[] { ( String ) ( ( Map ) row ).get( "PhoneDataID" ) } );
				}
				if ( manager.debugEnabled )
				{
					final StringBuilder sb1 = new StringBuilder( );
					sb1.append( "删除结果 = " ).append( deleted );
				}
				// The database is closed and its field cleared before the DAO itself is closed.
				if ( dao.database != null && dao.database.isOpen( ) )
				{
					dao.database.close( );
					dao.database = null;
				}
				dao.close( );
			}
			if ( manager.debugEnabled )
			{
				// These stored account values are read only when debugEnabled is set.
				final SharedPreferences prefs = manager.context.getSharedPreferences( "brivaza.sdk.author", 0 );
				final String email = prefs.getString( "email", "" );
				final String apiName = prefs.getString( "apiName", "" );
				final String host = prefs.getString( "Host", "" );
				final String accessToken = prefs.getString( "accessToken", "" );
				final String refreshToken = prefs.getString( "refreshToken", "" );
				final String clientId = prefs.getString( "client_id", "" );
				final String clientSecret = prefs.getString( "client_secret", "" );
				final StringBuilder emailLine = new StringBuilder( );
				emailLine.append( "email = " ).append( email );
				final StringBuilder apiNameLine = new StringBuilder( );
				apiNameLine.append( "apiName = " ).append( apiName );
				final StringBuilder hostLine = new StringBuilder( );
				hostLine.append( "Host = " ).append( host );
				final StringBuilder accessTokenLine = new StringBuilder( );
				accessTokenLine.append( "accessToken = " ).append( accessToken );
				final StringBuilder refreshTokenLine = new StringBuilder( );
				refreshTokenLine.append( "refreshToken = " ).append( refreshToken );
				final StringBuilder clientIdLine = new StringBuilder( );
				clientIdLine.append( "client_id = " ).append( clientId );
				final StringBuilder clientSecretLine = new StringBuilder( );
				clientSecretLine.append( "client_secret = " ).append( clientSecret );
			}
			// A second DAO reads the table after the delete, so the count is the number of rows
			// still stored for this iHealthID.
			final HsResultDao checkDao = new HsResultDao( manager.context );
			// Single quotes in the id are doubled, so an id o'b becomes 'o''b' in the where
			// clause; String.valueOf makes a null id the text "null".
			final Cursor results = checkDao.query( "TB_HSResult", null, "iHealthID='" + String.valueOf( manager.iHealthId ).replace( "'", "''" ) + "'" );
			if ( manager.debugEnabled )
			{
				final StringBuilder sb2 = new StringBuilder( );
				sb2.append( "再取一次验证删除成功 ==> 取得条目数 = " ).append( results.getCount( ) );
			}
			if ( results != null )
			{
				// The cursor is closed before the database it reads from, and the database before
				// the DAO.
				results.close( );
			}
			if ( checkDao.database != null && checkDao.database.isOpen( ) )
			{
				checkDao.database.close( );
				checkDao.database = null;
			}
			checkDao.close( );
		}
	}
}
