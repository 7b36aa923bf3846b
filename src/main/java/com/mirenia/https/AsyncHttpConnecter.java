/*
 * Sends one HTTP request off the main thread and hands the reply, parsed as JSON objects, to a
 * ConnectorObsever. A caller builds the task with a target, may pick GET or POST, then calls
 * startConnectExecute with alternating name and value strings. doInBackground turns those into a
 * multipart body, attaches an optional file, runs the request on a client bound to the store from
 * SharedCookieManager, and parses the body. onPostExecute copies the reply's cookies into
 * SharedCookieManager and calls connectionSuccess or connectionFail. The doing flag, cleared by
 * onCancelled, lets the background loops stop early with an empty list.
 */
package com.mirenia.https;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.mirenia.util.CustomLog;
import com.mirenia.view.LoadingDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class AsyncHttpConnecter extends AsyncTask<String, Integer, ArrayList<JSONObject>> {
    
    /**
     * Each constructor gets a new client from HttpUtills and binds it to the cookie store of
     * SharedCookieManager's instance, so requests carry the session cookies kept there.
     */
    private DefaultHttpClient client;
    /**
     * Null until doInBackground reads the client's cookies after the request; onPostExecute then
     * adds each one to SharedCookieManager.
     */
    private List<Cookie> cookies;
    
    private String scheme;
    private String host;
    private int port;
    private String path;
    private ConnectorObsever obsever;
    
    /**
     * Picks the multipart part name for an attached file: item_image when true,
     * customer_signature_photo when false.
     */
    private boolean isProduct = true;
    
    /**
     * True from construction. onCancelled clears it, and doInBackground then returns an empty list
     * at its next check.
     */
    private boolean doing;
    
    /**
     * Set by doInBackground on any caught error or on a body that is neither a JSON object nor an
     * array. onPostExecute then calls connectionFail, even if some objects were collected.
     */
    private boolean failed = false;
    
    /**
     * When set, the array held under this key in the reply object becomes the result, and each
     * element is given the reply's count. When null, the whole reply object is the only result.
     */
    private String jsonName = null;
    /**
     * Path of a file to upload with a POST. The empty default means no file part is added.
     */
    private String fileName = "";
    
    /**
     * A Handler built with no arguments needs a Looper on the constructing thread, so the task
     * must be created on such a thread.
     */
    private Handler handler = new Handler();
       
     
     /**
      * Sets jsonName so the result is split out of an array in the reply. No file is sent, because
      * fileName stays empty.
      */
     public AsyncHttpConnecter(
               String jsonName , String scheme, String host, int port, String path, ConnectorObsever obsever, Context context){
               
          this.doing = true;
          this.scheme = scheme;
          this.host = host;
          this.port = port;
          this.path = path;
          this.obsever = obsever;
          this.cookies = null;
          this.jsonName = jsonName;
          
          this.client = HttpUtills.getNewHttpClient();    
          
          CustomLog.d("json",client.toString());
              
          CustomLog.d("HTTPS", scheme+"://"+host+":"+port+"/"+path);
             
          client.setCookieStore(SharedCookieManager.getInstance().getCookieStore());
          CustomLog.d("json",client.toString());
     }
    
    
    /**
     * Leaves jsonName null, so the whole reply object is the result, and leaves fileName empty.
     */
    public AsyncHttpConnecter(
    		String scheme, String host, int port, String path, ConnectorObsever obsever, Context context)
    {
         this.doing = true;
         this.scheme = scheme;
         this.host = host;
         this.port = port;
         this.path = path;
         this.obsever = obsever;
         this.cookies = null;
         this.client = HttpUtills.getNewHttpClient();
         CustomLog.d("json",client.toString());
             
         CustomLog.d("HTTPS", scheme+"://"+host+":"+port+"/"+path);
    
         
         client.setCookieStore(SharedCookieManager.getInstance().getCookieStore());
         CustomLog.d("json",client.toString());
    }
    
    /**
     * Adds a file to upload. isProduct keeps its default of true, so the file goes under
     * item_image.
     */
    public AsyncHttpConnecter(String scheme, String host, int port, String path, String fileName, ConnectorObsever obsever, Context context)
    {
         this.doing = true;
         this.scheme = scheme;
         this.host = host;
         this.port = port;
         this.path = path;
         this.obsever = obsever;
         this.cookies = null;
         this.fileName = fileName;
         this.client = HttpUtills.getNewHttpClient();
         client.setCookieStore(SharedCookieManager.getInstance().getCookieStore());
    }
    
     /**
      * Works like the constructor above, but isProduct chooses the part name for the file.
      */
     public AsyncHttpConnecter(String scheme, String host, int port, String path, String fileName, ConnectorObsever obsever, Context context, boolean isProduct)
     {
          this.doing = true;
          this.scheme = scheme;
          this.host = host;
          this.port = port;
          this.path = path;
          this.isProduct = isProduct;
          this.obsever = obsever;
          this.cookies = null;
          this.fileName = fileName;
          this.client = HttpUtills.getNewHttpClient();
          client.setCookieStore(SharedCookieManager.getInstance().getCookieStore());
     }
    
    public AsyncHttpConnecter(String url,String fileName,ConnectorObsever obsever, Context context, boolean isProduct)
    {
               try{
                    this.doing = true;
 
                    URL uri = new URL(url);

                    this.scheme = uri.getProtocol();
                    this.host = uri.getHost();
                    // getPort gives -1 when the URL names no port; the scheme's default port is
                    // used then.
                    if((port=uri.getPort()) == -1){
                         port=uri.getDefaultPort();
                    }
               this.path = uri.getPath();
               this.obsever = obsever;
               this.fileName = fileName;
               this.cookies = null;
               this.client = HttpUtills.getNewHttpClient();
               client.setCookieStore(SharedCookieManager.getInstance().getCookieStore());
               this.isProduct = isProduct;
               
          }catch(Exception e)
          {
               e.printStackTrace();
               throw new RuntimeException("Cannot parse a url"+url);
          }
    }
    
    /**
     * POST is the default. doInBackground reads this flag, so the setters must be called before
     * the task starts.
     */
    private boolean isGet = false;
    
    
    public void setGetMethod()
    {
        isGet = true;
    }
    
    public void setPostMethod()
    {
        isGet = false;
    }
    
    
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        CustomLog.e("start Connect !! onPreExecute");
    }
    
    /**
     * From Honeycomb on, plain execute runs tasks one at a time on a serial executor. Using the
     * thread pool lets several requests run at once; on older versions execute is used as it is.
     */
    @SuppressLint("NewApi")
	public void startConnectExecute(String... params) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			execute(params);
		}
	}

    
    /**
     * Returns the parsed objects, or an empty list when cancelled. Errors are not thrown; they set
     * failed instead.
     */
    @Override
    protected ArrayList<JSONObject> doInBackground(String... params) {
    	
        CustomLog.e("start Connect !! ");
       
         MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
         
         String response="";
         String url="";
         
         // params alternate between names at even indexes and values at odd ones, so odd indexes
         // are skipped here and read as params[i+1].
         for(int i=0;i<params.length; i++){
         
               if(i%2 != 0){
                    continue;
               }
               
               if(!doing){
                    return new ArrayList<JSONObject>();
               }
               
               try { 
                    
                   // Null or blank values are left out of both the body and the log string.
                   // Example: id, 7, memo, blank sends only id and leaves url as &id=7. A trailing
                   // name with no value throws an index error, which the catch below swallows.
                   if(params[i+1]==null||params[i+1].toString().trim().length()==0){
                       CustomLog.d( params[i]+"<- 값이 없습니다.");
                       continue;
                    }
                   
		    CustomLog.d( params[i]+"="+params[i+1]);
	       
		    // url is used only in log output; the values are sent as multipart parts.
		    url=url+"&"+params[i]+"="+params[i+1];
		    
		    StringBody stringBody = new StringBody(params[i+1], Charset.forName("UTF-8")); 
			entity.addPart(params[i], stringBody);
			
			CustomLog.d(params[i] + " < - 파람 값  - >" + params[i+1]);
			
               } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
               }catch (Exception e) {
                    e.printStackTrace();
               }
         }
         
         ArrayList<JSONObject> result = new ArrayList<JSONObject>();
         
         try {
              URI testUrl = null;
              HttpResponse resp = null;
              // Query and fragment are null, so the parameters never go in the URL. A GET has no
              // body, so the collected parts are sent only with a POST.
              testUrl=URIUtils.createURI(scheme, host, port, path, null, null);
              CustomLog.d("testUrl : "+testUrl.toString()+"?"+url);
              
              HttpParams httpParams = client.getParams();
              // Both the connect and read timeouts are 60000 ms, which is one minute. A timeout
              // ends in the IOException handler below.
              HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
              HttpConnectionParams.setSoTimeout(httpParams, 60000);
              
              if (!isGet) {
            	  HttpPost httpPost = new HttpPost(testUrl.toString());
            	  
            	  // A file part is added only when a path is given and that file exists. If the
            	  // file is missing, the request is sent without it.
            	  if (!fileName.equals("") || fileName.trim().length() != 0) {
            		  File file = new File(fileName);
            		  if (file.exists()) {
            			  FileBody bin = new FileBody(file);
            			  if(isProduct)
            				  entity.addPart("item_image", bin);
            			  else
            				  entity.addPart("customer_signature_photo", bin);
            		  }
            	  }
            	  
            	  
             	 httpPost.setEntity(entity);
                 CustomLog.d("url  : " +testUrl.toString()+ httpParams);
                 resp = client.execute(httpPost);
             } else {
                  HttpGet httpGet = new HttpGet(testUrl.toString());
                  resp = client.execute(httpGet);
             }
             HttpEntity respEntity = resp.getEntity();
             
              // Read here so that onPostExecute, on the main thread, can store them.
              cookies = client.getCookieStore().getCookies();
              
              String line;


              if(respEntity!=null){
                   BufferedReader  br=new BufferedReader(new InputStreamReader(respEntity.getContent()));
                   try{
                   // Lines are joined without their newlines. A cancel that arrives between lines
                   // returns an empty list.
                   while((line=br.readLine())!=null){
                        if(!doing){
                             return new ArrayList<JSONObject>();
                        }
                        response=response+line;
                 
                    }
                   }finally{
                        br.close();
                   }
            }
          
            JSONObject json = null;
            JSONArray jsons = null;
            
            
            try{
                 CustomLog.d("RESPONSE : "+ response);
                // An object is tried first. Example with jsonName list: the reply {count:2,
                // list:[{a:1},{a:2}]} yields two objects, each also carrying count 2.
                json = new JSONObject(response);
                
                 try{
                      if(jsonName!=null){
                          // The array text is read as a string and parsed again. A missing key, or
                          // a missing count, throws JSONException into the catch below before
                          // anything is added.
                          JSONArray array = new JSONArray(json.getString(jsonName));
                           for (int i = 0; i < array.length(); i++) {
                                JSONObject aux = array.getJSONObject(i);
                                aux.put("count", json.getString("count"));
                                result.add(aux);
                           }
                      }else
                      {
                          result.add(json);
                      }
                 
                 }catch(JSONException je){
                      // This handler only closes the loading dialog and leaves failed false, so
                      // the observer receives an empty success.
                      try{
                           LoadingDialog.modalOffLoading();
                      }catch(Exception e){
                      }
                 }
                 
              }catch(JSONException je){
                   try{
                        LoadingDialog.modalOffLoading();
                   }catch(Exception e){
                   }
              }

             // the body is not a JSON object, so try it as a JSON array
             if(json==null){
                  try{
                      jsons = new JSONArray(response);
                  }catch(Exception je2){
                       // Neither object nor array. The task is marked failed, so onPostExecute
                       // calls connectionFail.
                       failed = true;
                  }
             }
 
             // Array elements are used only when the object path produced nothing. A reply that
             // was an object and gave results skips this block.
             if(result.size()<1){
                 if(jsons !=null){
                      for (int i = 0; i < jsons.length(); i++) {
                         if(!doing)
                              return new ArrayList<JSONObject>();
               
                         // A non-object element throws ClassCastException, which the
                         // RuntimeException catch marks as failed.
                         result.add((JSONObject)jsons.get(i));
                    }
                 }
            
                 if(result.size()<1){
                      if(jsons !=null){
                           for (int i = 0; i < jsons.length(); i++) {
                              if(!doing)
                                   return new ArrayList<JSONObject>();
                              result.add((JSONObject)jsons.get(i));
                         }
                      }
                 }
             }
   
         } catch (SocketException e1) {
        	 // Each handler closes the loading dialog and sets failed, so onPostExecute reports
        	 // connectionFail whatever result holds.
        	 LoadingDialog.modalOffLoading();
             failed = true;
             e1.printStackTrace();
         } catch (URISyntaxException e1) {
        	 LoadingDialog.modalOffLoading();
             failed = true;
             e1.printStackTrace();
         } catch (ClientProtocolException e1) {
        	 LoadingDialog.modalOffLoading();
             failed = true;
             e1.printStackTrace();
         } catch (IOException e1) {
              LoadingDialog.modalOffLoading(); 
              // Marked failed, so onPostExecute calls connectionFail on the main thread.
              failed = true;
         } catch (JSONException e1) {
              LoadingDialog.modalOffLoading();
              failed = true;
              e1.printStackTrace();
         } catch (RuntimeException e1) {
              LoadingDialog.modalOffLoading();
              failed = true;
              e1.printStackTrace();
         } catch (Exception e1) {
              LoadingDialog.modalOffLoading();
              failed = true;
              e1.printStackTrace();
         }
         // result is never null here. A cancel that came during parsing still yields an empty
         // list.
         if(result!=null && !doing)
              return new ArrayList<JSONObject>();
   
         return result;
         
        
   }
   
    @Override
    protected void onPostExecute(ArrayList<JSONObject> result) {
        super.onPostExecute(result);
        
         try {
               
               if(cookies!=null && !cookies.isEmpty()){
                    for (Cookie cookie : cookies) {
                         SharedCookieManager.getInstance().addCookie(cookie);
                    }
               }
               if(!this.isCancelled() && result !=null && !failed){
                   this.obsever.connectionSuccess(result);
               }else{              
                   this.obsever.connectionFail();
               }
              
         } catch (Exception e) {
              e.printStackTrace();
        } 
   }

    @Override
    protected void onCancelled() {
        super.onCancelled();
         // Swapping in a no-op silences late callbacks. Clearing doing stops the loops in doInBackground.
         this.obsever = new ConnectorObsever() {
              @Override
              public void connectionSuccess(ArrayList<JSONObject> result) {

              }
    
              @Override
              public void connectionFail() {
                     
              }
         };
        this.doing = false;
   }

   /**
    * Callbacks run on the main thread. Each task that finishes without being cancelled calls
    * exactly one of them.
    */
   public interface ConnectorObsever {
	   public void connectionSuccess(ArrayList<JSONObject> result);
	   
	   public void connectionFail();
   }
}
