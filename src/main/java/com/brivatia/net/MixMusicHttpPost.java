/*
 * Uploads a music share as an AsyncTask. It takes credentials, text and file paths from
 * Music_Activity's static fields, but the target URL and the network check from ShareActivity. The
 * flow matches HttpMultipartPost: onPreExecute shows a blocking progress dialog, and the entity's
 * listener drives the percentages and, at the last byte, the waiting text. Results go to
 * Music_Activity.handle as 10, as -10 with its text in obj, or as -20 when offline. On success the
 * share link is stored in Music_Activity.GetURL before the message is sent.
 */
package com.brivatia.net;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivatia.Util.ErrorCode;
import com.brivatia.Util.SharedPreferencesUtil;
import com.example.brivatia.MainActivity;
import com.example.brivatia.Music_Activity;
import com.example.brivatia.R;
import com.example.brivatia.ShareActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class MixMusicHttpPost extends AsyncTask<HttpResponse, Integer, String>{
	String TAG = "MixMusicHttpPost";
	Context context;
	/**
	 * Set from the finished entity just before sending; the listener reads it to compute
	 * percentages.
	 */
	long totalSize;
	ProgressDialog pd;
	Handler handler;
	
	@SuppressLint("HandlerLeak")
	public MixMusicHttpPost(Context context) {
		this.context = context;
		// Binds to the Looper of the thread that constructs the task, so handleMessage updates the
		// dialog on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pd.setMessage(MixMusicHttpPost.this.context.getString(R.string.Waiting_for_server_return));
			}
		};	
	}
	 @Override
     protected void onPreExecute() {
		 	pd = new ProgressDialog(context);
		 	pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		 	pd.setMessage(context.getResources().getString(R.string.Uploading_Picture));
		 	pd.setCancelable(false);
	        pd.show();
     }	
	   
    @Override
    protected String doInBackground(HttpResponse... args) {
    	HttpClient httpClient = new DefaultHttpClient();
        HttpContext localContext = new BasicHttpContext();
        HttpPost httpPost = new HttpPost(ShareActivity.url);
        String response = null;

        try {
             CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {     
                  @Override
                  public void transferred(long num) {
                       // Example: 300 of 1200 bytes gives 25 percent; the float cast keeps integer
                       // division from truncating the result to zero.
                       publishProgress((int) ((num / (float) totalSize) * 100));
                       if(num == totalSize){
                    	   Message msg = new Message();
                		   handler.sendMessage(msg);
                       }
                  }
             });
             multipartContent.addPart("username",new StringBody(Music_Activity.USERNAME));
             multipartContent.addPart("password",new StringBody(Music_Activity.PASSWORD));
             multipartContent.addPart("Name", new StringBody(Music_Activity.Name,Charset.forName("UTF-8")));
             // Unlike HttpMultipartPost there is no LocalTime part; Name and Content are sent as
             // UTF-8.
             multipartContent.addPart("Content", new StringBody(Music_Activity.Content,Charset.forName("UTF-8")));
             if(SharedPreferencesUtil.isLog)
            	 Log.w(TAG, Music_Activity.pathImage+new File(Music_Activity.pathImage).exists());
             // The cover image is optional and skipped when its file is absent, while the audio
             // and Data parts are always added.
             if(new File(Music_Activity.pathImage).exists())
            	 multipartContent.addPart("file", new FileBody(new File(Music_Activity.pathImage))); 
             multipartContent.addPart("file3",new FileBody(new File(Music_Activity.pathAudio)));      
             // The Data field is filled from the file at MainActivity.PathEmptyFile rather than
             // from any Music_Activity path.
             multipartContent.addPart("Data", new FileBody(new File(MainActivity.PathEmptyFile)));

             // Must follow the last addPart so the length, and with it every percentage, covers
             // the whole body.
             totalSize = multipartContent.getContentLength();
            if(ShareActivity.isNetworkConnected(context)){
            	 if(SharedPreferencesUtil.isLog)
                  	 Log.w(TAG+"totalSize", totalSize+"");
                 httpPost.setEntity(multipartContent);
                 HttpResponse httpResponse =  httpClient.execute(httpPost, localContext);
                 int code = httpResponse.getStatusLine().getStatusCode();
                 if(SharedPreferencesUtil.isLog)
                 	Log.w(TAG+"code",code+"");
                 String serverResponse = EntityUtils.toString(httpResponse.getEntity());
                 response = serverResponse;
                 if(SharedPreferencesUtil.isLog)
                 	Log.w(TAG+"serverResponse",serverResponse);
                 if(code==200){
                	 // Example: upload success-song?id=7 becomes song?id=7, or song?id=7&lang=en
                	 // outside Chinese locales.
                	 if(serverResponse.contains("upload success")){
                		 boolean isZh = MixMusicHttpPost.this.isZh();
             			if (isZh) {
             				Music_Activity.GetURL = serverResponse.replace("upload success-", "");
             			}
             			else {
             				Music_Activity.GetURL = serverResponse.replace("upload success-", "") + "&lang=en";
             			}
                		 if(SharedPreferencesUtil.isLog)
                			 Log.w(TAG+"GetURL",Music_Activity.GetURL);
                		 Message msg = new Message();
                		 msg.what = 10;
                		 Music_Activity.handle.sendMessage(msg);
                	 }
                	 else{
                		 Message msg = new Message();
                		 msg.what = -10;
                		 msg.obj = context.getString(R.string.Server_receive_fail);
                		 Music_Activity.handle.sendMessage(msg);
                	 }
                 }
                 else{
                	Message msg = new Message();
                	msg.what = -10;
               	 	// Any status other than 200 becomes user text through ErrorCode.ReturnString.
               	 	msg.obj = ErrorCode.ReturnString(context, code);
               	 	Music_Activity.handle.sendMessage(msg);
                 }
            }
            else{
           	 Message msg = new Message();
           	 msg.what = -20;
           	 Music_Activity.handle.sendMessage(msg);
            }
        } catch (Exception e) {
        	System.out.println(e);
        	Message msg = new Message();
        	msg.what = -10;
        	msg.obj = context.getString(R.string.Server_receive_fail);
        	Music_Activity.handle.sendMessage(msg);
        	// Every exception, including one thrown while building the parts, reports the same
        	// server-receive failure text.
        	return null;
        }
        return response;
    }
    @Override
    protected void onProgressUpdate(Integer... progress) {
         // Only the first published value is shown.
         pd.setProgress(progress[0]);
    }
    @Override
    protected void onPostExecute(String result) {
         // The dialog is dismissed on every outcome once doInBackground returns, since each path
         // ends in a return.
         pd.dismiss();
    }
    
    /**
	 * 是否为中文
	 */
    private boolean isZh() {
    	Locale locale = context.getResources().getConfiguration().locale;
    	String language = locale.getLanguage();
    	// Compares the locale's language code; zh gives true and leaves the link without the
    	// English parameter.
    	if (language.endsWith("zh"))
    		return true;
    	else
    		return false;
    }
}
