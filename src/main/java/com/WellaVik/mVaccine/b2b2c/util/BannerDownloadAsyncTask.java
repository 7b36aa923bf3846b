/*
 * Background task that downloads each file name passed to execute, decodes it as a bitmap and
 * saves it as a PNG in the app cache directory. doInBackground calls downloadBitmap and then
 * saveBitmap for each name in order and collects the results. onPostExecute, on the UI thread,
 * passes a non-empty list with bannerId to the BannerCallback. The connection, stream, bitmap and
 * response code are fields overwritten by each download, so one task handles its names one after
 * another.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 배너 다운로드 작업 쓰레드
 */
public final class BannerDownloadAsyncTask extends AsyncTask<String, Integer, List>
{
    private static String TAG = "";

    private Context context;
	private String bannerId;
	private String baseUrl;
	private BannerCallback listener;
	private InputStream inputStream;
	private Bitmap bitmap;
	private HttpURLConnection connection;
	private int responseCode;

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}

	/**
	 * 배너 다운로드 작업 쓰레드 생성자
	 *
	 * @param context 컨텍스트
	 * @param bannerId 배너 아이디
	 * @param listener BannerCallback 리스너
	 */
	public BannerDownloadAsyncTask(Context context, String bannerId, BannerCallback listener)
	{
		this.baseUrl = "";
		this.inputStream = null;
		this.bitmap = null;
		this.connection = null;
		// -1 marks that no HTTP response has been read yet.
		this.responseCode = -1;
		
		this.listener = listener;
		this.bannerId = bannerId;
		this.context = context;
	}

	/**
	 * 배너 다운로드
	 * 
	 * @param file 배너 파일명
	 * @return 배너 비트맵 정보
	 */
	private Bitmap downloadBitmap(String file)
	{
		try
		{
			// The URL is baseUrl followed directly by the file name, with no separator added.
			connection = (HttpURLConnection) new URL(baseUrl + file).openConnection();
			connection.setDoInput(true);
			connection.connect();
			responseCode = connection.getResponseCode();

			// Only HTTP 200 yields a bitmap; any other status is logged and null is returned.
			// decodeStream also returns null for bytes it cannot decode.
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				inputStream = connection.getInputStream();

				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();

				VLog.log(TAG, ConfigStrings.getString("") + file);

				return bitmap;
			}
			else
			{
				VLog.log(TAG, AppInfo2.decodeString("") + file);
			}
		}
		catch (IOException e)
		{
			VLog.log(TAG, ConfigStrings.getString(""));

			// The connection is disconnected only on this I/O failure path.
			if(connection != null)
			{
				connection.disconnect();
			}
		}

		return null;
	}

	/**
	 * 배너 이미지를 캐시디렉토리에 저장
	 * 
	 * @param bitmap 저장할 비트맵 정보
	 * @param filename 파일 이름
	 * @return 저장 성공 여부
	 */
	private boolean saveBitmap(Bitmap bitmap, String filename)
	{
		// 다운로드에 실패한 경우 저장하지 않는다
		if (bitmap == null)
		{
			// A failed download returns false here, and doInBackground logs it as a failed save.
			return false;
		}

		File file = new File(context.getCacheDir().getAbsolutePath() + 
				"" + filename);
		
		try
		{
			file.createNewFile();

			FileOutputStream fos = new FileOutputStream(file);

			// PNG is lossless, so compress ignores the quality value 90.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();

			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {}

	@Override
	protected void onPostExecute(List list)
    {
		super.onPostExecute(list);

		// The list is empty only when execute got no file names; a list holding only nulls is
		// still delivered.
		if(list.size() > 0)
		{
			listener.onSetBannerImage(bannerId, list);
		}
	}

	@Override
	protected List doInBackground(String... arg)
    {
		int count = arg.length;
		List<Bitmap> list = new ArrayList<>();

		for (int i = 0; i < count; i++)
		{
			Bitmap downloaded = downloadBitmap(arg[i]);
			// Failures add null, so list positions match the argument order; for arguments a, b
			// with b failing, the list is [bitmapA, null].
			list.add(downloaded);

			if(saveBitmap(downloaded, arg[i]))
			{
				VLog.log(TAG, AppInfo2.decodeString("") + arg[i]);
			}
			else
			{
				VLog.log(TAG, ConfigStrings.getString("") + arg[i]);
			}
		}

		return list;
	}
}
