/*
 * Fetches a properties file over HTTP on a background thread, then uses it on the UI thread to
 * drive the banners. onPreExecute builds the Properties object and URL, doInBackground loads the
 * response into them, and onPostExecute reads three values. Those values apply a numeric config
 * code, rebuild Global.mainBtmBanners, and load the slide-banner images. If every slide image is
 * already in the app cache, the decoded bitmaps go to the callback. Otherwise the callback is
 * asked to download the whole list.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.solrelia.smartmedic.VLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

final public class MainBannerAsyncTask extends AsyncTask<Integer, Integer, Properties>{
	/**
	 * Created in onPreExecute and filled by fetchProperties. The same object is then handed to
	 * onPostExecute as the result.
	 */
	private Properties properties;
	private URL url;
	private InputStream inputStream = null;
	private HttpURLConnection connection = null;
	private int responseCode = -1;
	private BufferedInputStream bufferedInputStream = null;
	private String urlString = "";
	private BannerCallback callback;
	private static String logTag=""; 
	private Context context;
	/**
	 * Filled in onPostExecute from the fetched properties. bannerList and slideBannerList are
	 * separator-joined strings.
	 */
	private String  bannerList = null, slideBannerList = null, configCode = null;
	
	/**
	 * <pre>
	 * banner를 위한 BannerCallback을 생성한다.
	 * @param callback
	 * </pre>
	 */
	public MainBannerAsyncTask(BannerCallback callback, Context context) {
		this.callback = callback;
		this.context = context;
	}
	
	/**
	 * <pre>
	 * Banner 정보를 토대로 Banner 객체를 만든다(GLOBAL.mainBtmbanners=AppInfo2.class)
	 * @param bannerLIst
	 * </pre>
	 */
	private void parseBannerList(String bannerLIst){
		// A missing banner property returns before the clear, so the shared list keeps its
		// previous contents.
		if(bannerLIst == null){
			return;
		}
		String[] bannerInfoArray = bannerLIst.split(ConfigKeys.getKey(""));
		
		if(Global.mainBtmBanners != null && Global.mainBtmBanners.size() > 0){
			// The list is emptied before refilling, so it holds only entries from the latest
			// response.
			Global.mainBtmBanners.clear();
		}
		
		for(String bannerInfo:bannerInfoArray){
			String[] infoArr = bannerInfo.split(ConfigStrings.getString(""));
			
			// Entries with fewer than three fields are skipped, and any fields beyond the third
			// are ignored. For example, fields a, b, c, d become AppInfo2(a, b, c), while an entry
			// with only a and b is dropped.
			if(infoArr.length > 2){
				AppInfo2 bannerInfo2 = new AppInfo2(infoArr[0], infoArr[1], infoArr[2]);
				Global.mainBtmBanners.add(bannerInfo2);
			}
		}
	}
	
	/**
	 * <pre>
	 * 설정 파일(프로퍼티)을 서버에서 읽는다.
	 * 서버에서 프로퍼티를 읽어온 후 다음의 프로퍼티 정보를 추출해 내머 설정한다
	 * 1)Configuration Global Setting 정보
	 * 2)Main Banner의 menu 정보 
	 * 3)Slidebar banner 정보 
	 * 
	 * @return
	 * </pre>
	 */
	private Properties fetchProperties(){
		try{
			connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			responseCode = connection.getResponseCode();
			
			// Any status other than 200 is logged and returns null. onPostExecute then does
			// nothing.
			if(responseCode == HttpURLConnection.HTTP_OK){
				inputStream = connection.getInputStream();
				bufferedInputStream = new BufferedInputStream(inputStream);
				properties.load(new BufferedReader(new InputStreamReader(bufferedInputStream)));
				bufferedInputStream.close();
				inputStream.close();
			}else{
				VLog.log(logTag, ConfigStrings.getString("")+responseCode);
				return null;
			}
		}catch(IOException ioe){
			ioe.printStackTrace();
			VLog.log(logTag, ConfigKeys.getKey(""));
			if(connection != null){
				connection.disconnect();
			}
			return null;
		}
		return properties;
	}
	
	@Override
	protected void onPreExecute(){		
		super.onPreExecute();
		// Gives fetchProperties a fresh target to load into before the background step runs.
		properties = new Properties();
		try {
			url = new URL(urlString);
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	private String[] splitBySeparator(String requestString){
		// Null or empty input yields null, which loadBannerImages treats as nothing to load.
		if(requestString == null || requestString.equalsIgnoreCase("")){
			return null;
		}
		
		return requestString.split(ConfigStrings.getString(""));
	}
	
	@Override
	protected Properties doInBackground(Integer... arg0) {
		// Runs off the UI thread, so the blocking network read happens here. The returned
		// Properties arrives in onPostExecute on the UI thread.
		return fetchProperties();
	}
	

	
	@Override
	protected void onPostExecute(Properties result){
		super.onPostExecute(result);
		if(result != null){
			configCode = result.getProperty("");
			slideBannerList = result.getProperty(ConfigStrings.getString(""));
			bannerList = result.getProperty(ConfigKeys.getKey(""));
			
			VLog.log(logTag, ConfigStrings.getString("")+configCode);
			VLog.log(logTag, ConfigKeys.getKey("")+slideBannerList);
			VLog.log(logTag, ConfigStrings.getString("")+bannerList);
			
			// The config code must parse as an int. A non-numeric value is printed and skipped,
			// and the banners are still processed.
			if(configCode != null && !configCode.equalsIgnoreCase("")){
				// 여기에 configCode를 .. 콜백이나 설정쪽으로 넘겨서 세팅해 줘야함..
				try { 
					ConfigStrings.applyConfig(context, Integer.parseInt(configCode));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			parseBannerList(bannerList);
			
			String bannerType = ConfigKeys.getKey("");
			
			//SLIDE-BAR
			String[] slideBanner = splitBySeparator(slideBannerList);
			loadBannerImages(bannerType, slideBanner); 
		}
	}
	
	/**
	 * <pre>
	 * 이미지 만들고 옴..
	 * @param type
	 * @param url
	 * </pre>
	 */
	@SuppressWarnings("unchecked")
	private void loadBannerImages(String type, String[] url){
		// Without a callback or any slide-banner names, nothing is downloaded or displayed.
		if(callback == null || url == null || url.length < 1)
			return;
		
		boolean isEstianted = CommonUtil.isAllExsitInCache(context, url);
		VLog.log(logTag, ConfigStrings.getString("")+type+ConfigKeys.getKey("")+isEstianted);
		
		//cache에 모두 있지 않으면 callback을 TRIGGER하여 배너 다운로드를 요청
		if(!isEstianted){
			// If even one file is missing from the cache, the callback gets the full name array,
			// not just the missing names.
			callback.onExeBannerDownloadAsyncTask(type, url);
		}
		
		else{//cache가 모두 있음
			List<Bitmap> imgList = new ArrayList<Bitmap>();
			
			for(String fileName:url){
				// The file name is appended directly after the cache directory's absolute path.
				String file_url = context.getCacheDir().getAbsolutePath() + "" + fileName;
				// A file that is absent or cannot be decoded adds null. This keeps imgList the
				// same length and order as url.
				imgList.add(decodeCachedBitmap(file_url));
			}
			
			callback.onSetBannerImage(type, imgList);
		}
	}
	
	/**
	 * <pre>
	 * Local Image file(캐시)로부터 이미지를 읽어와 Bitmap전환 후 return함
	 * @param url
	 * @return
	 * </pre>
	 */
	private Bitmap decodeCachedBitmap(String url){
		File cachedFile = new File(url);
		
		if(cachedFile.exists()){
			// BitmapFactory.decodeFile returns null when the file cannot be decoded.
			return BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values){
		
	}
}
