/*
 * Runs the share upload as an AsyncTask, reading every form field and file path from
 * ShareActivity's static fields, which must be set before execute. onPreExecute shows a horizontal
 * progress dialog that cannot be cancelled. doInBackground builds a CustomMultiPartEntity whose
 * listener feeds percentages to onProgressUpdate and, at the last byte, messages the local handler
 * to switch the dialog to the waiting text. The share link is stored in ShareActivity.GetURL
 * before the result message goes out, and onPostExecute dismisses the dialog.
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

/**
 * Uploads the share form as a multipart POST to ShareActivity.url. The outcome goes to
 * ShareActivity.handle: what 10 is success, -10 is a failure with its text in obj, -20 is no
 * network. An exception posts -10 with the server-receive failure text.
 */
public class HttpMultipartPost extends AsyncTask<HttpResponse, Integer, String>{
	String TAG = "HttpMultipartPost";
	Context context;
	/**
	 * Byte length of the whole multipart body, set just before sending; the progress listener
	 * divides by it and compares against it.
	 */
	long totalSize;
	/**
	 * Created in onPreExecute; the handler, onProgressUpdate and onPostExecute all use it, so none
	 * of them may run before execute.
	 */
	ProgressDialog pd;
	Handler handler;
	
	@SuppressLint("HandlerLeak")
	public HttpMultipartPost(Context context) {
		this.context = context;
		// A Handler built without a Looper argument binds to the constructing thread's Looper, so
		// the task must be constructed on a Looper thread for handleMessage to update the dialog
		// there instead of on the upload thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pd.setMessage(HttpMultipartPost.this.context.getString(R.string.Waiting_for_server_return));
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
                       // Float division keeps the fraction: 512 of 2048 bytes gives 0.25 times
                       // 100, so 25 percent, where integer division would stay 0 until the end.
                       publishProgress((int) ((num / (float) totalSize) * 100));
                       // The empty message that switches the dialog text is sent only when the
                       // running count exactly equals totalSize.
                       if(num == totalSize){
                    	   Message msg = new Message();
                		   handler.sendMessage(msg);
                       }
                  }
             });
             multipartContent.addPart("username",new StringBody(ShareActivity.USERNAME));
             multipartContent.addPart("password",new StringBody(ShareActivity.PASSWORD));
             // Name and Content are encoded as UTF-8 explicitly; the other string parts use
             // StringBody's default charset.
             multipartContent.addPart("Name", new StringBody(ShareActivity.Name,Charset.forName("UTF-8")));
             multipartContent.addPart("LocalTime", new StringBody(ShareActivity.LocalTime));
             multipartContent.addPart("Content", new StringBody(ShareActivity.Content,Charset.forName("UTF-8")));
             if(SharedPreferencesUtil.isLog)
             	Log.w(TAG, "pathdata :"+new File(ShareActivity.pathdata).exists());
             multipartContent.addPart("Data", new FileBody(new File(ShareActivity.pathdata)));
             if(SharedPreferencesUtil.isLog)
             	Log.w(TAG, "pathImage :"+new File(ShareActivity.pathImage).exists());
             multipartContent.addPart("file", new FileBody(new File(ShareActivity.pathImage))); 
             // Data, file and file3 are added whether or not their files exist; only file2 is
             // skipped when its path is absent.
             if(new File(ShareActivity.pathSelect).exists())
            	 multipartContent.addPart("file2", new FileBody(new File(ShareActivity.pathSelect)));
             if(SharedPreferencesUtil.isLog)
            	 Log.w(TAG, "pathAudio :"+new File(ShareActivity.pathAudio).exists());
             multipartContent.addPart("file3",new FileBody(new File(ShareActivity.pathAudio)));      
             // The length is taken after the last part is added and before setEntity, so the
             // percentages cover the full body.
             totalSize = multipartContent.getContentLength();
            // The network check comes after the entity is built, so an offline device builds the
            // parts but sends nothing.
            if(ShareActivity.isNetworkConnected(context)){
            	if(SharedPreferencesUtil.isLog)
                 	Log.w(TAG+"totalSize", totalSize+"");
                 httpPost.setEntity(multipartContent);
                 HttpResponse httpResponse =  httpClient.execute(httpPost, localContext);
                 int code = httpResponse.getStatusLine().getStatusCode();
                 if(SharedPreferencesUtil.isLog)
                 	Log.w(TAG+"code",code+"");
                 // The body is read for every status, so the raw reply also reaches onPostExecute
                 // when the code is not 200.
                 String serverResponse = EntityUtils.toString(httpResponse.getEntity());
                 response = serverResponse;
                 if(SharedPreferencesUtil.isLog)
                 	Log.w(TAG+"serverResponse",serverResponse);
                 if(code==200){
                	 // Example: a body of upload success-abc?id=5 yields abc?id=5 for Chinese
                	 // locales and abc?id=5&lang=en otherwise.
                	 if(serverResponse.contains("upload success")){
                		 boolean isZh = HttpMultipartPost.this.isZh();
             			if (isZh) {
             				ShareActivity.GetURL = serverResponse.replace("upload success-", "");
             			}
             			else {
             				ShareActivity.GetURL = serverResponse.replace("upload success-", "") + "&lang=en";
             			}
                		 if(SharedPreferencesUtil.isLog)
                			 Log.w(TAG+"GetURL",ShareActivity.GetURL);
                		 Message msg = new Message();
                		 msg.what = 10;
                		 ShareActivity.handle.sendMessage(msg);
                	 }
                	 else{
                		 Message msg = new Message();
                		 msg.what = -10;
                		 msg.obj = context.getString(R.string.Server_receive_fail);
                		 ShareActivity.handle.sendMessage(msg);
                	 }
                 }
                 else{
                	Message msg = new Message();
                	msg.what = -10;
               	 	// A status other than 200 is turned into user text by ErrorCode.ReturnString
               	 	// before it reaches the handler.
               	 	msg.obj = ErrorCode.ReturnString(context, code);
               	 	ShareActivity.handle.sendMessage(msg);
                 }
            }
            else{
           	 Message msg = new Message();
           	 msg.what = -20;
           	 ShareActivity.handle.sendMessage(msg);
            }
        } catch (Exception e) {
        	System.out.println(e);
        	Message msg = new Message();
        	msg.what = -10;
        	msg.obj = context.getString(R.string.Server_receive_fail);
        	ShareActivity.handle.sendMessage(msg);
        	// Returning null still lets onPostExecute run and dismiss the dialog.
        	return null;
        }
        return response;
    }
    @Override
    protected void onProgressUpdate(Integer... progress) {
         pd.setProgress(progress[0]);
    }
    @Override
    protected void onPostExecute(String result) {
         // Runs on the UI thread after doInBackground returns, on the success, failure and offline
         // paths alike.
         pd.dismiss();
    }
    
    /**
	 * 是否为中文
	 */
    private boolean isZh() {
    	// Reads the current configuration locale; a language of zh returns true and en returns
    	// false, which decides whether &lang=en is appended.
    	Locale locale = context.getResources().getConfiguration().locale;
    	String language = locale.getLanguage();
    	if (language.endsWith("zh"))
    		return true;
    	else
    		return false;
    }
}
