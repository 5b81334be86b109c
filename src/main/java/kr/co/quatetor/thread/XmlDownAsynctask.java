/*
 * Downloads each request's apiUrl on a background thread, stores the response text in a private
 * app file named by its xmlFile, and records the download through PrefHandler. A request with no
 * URL is skipped silently. Unless reload was set, a request whose file pref reports as downloaded
 * within interval is also skipped, but its handler still receives message 9. An optional
 * ProgressDialog is shown before the batch starts and dismissed after it ends.
 */
package kr.co.quatetor.thread;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.quatetor.dto.AsynctaskDTO;
import kr.co.quatetor.util.PrefHandler;
import kr.co.quatetor.util.PropertyUtil;
import kr.co.quatetor.util.StringUtil;

public class XmlDownAsynctask extends AsyncTask<AsynctaskDTO, Integer, Void> {
	
	private String LOG_TAG = "KMA " + getClass().getName();
	private String method = "GET";
	private Context context = null;
	private PrefHandler pref = null;
	private ProgressDialog progressBar = null;
	/**
	 * Shared by every loop iteration: each request overwrites it, and that iteration's finally
	 * block disconnects it.
	 */
	private HttpURLConnection conn = null;
	// default download interval
	private int interval = 10;
	/**
	 * When true, the freshness check is bypassed and every request with a URL is fetched again.
	 */
	private boolean reload = false;
	
	public XmlDownAsynctask(Context context){
		this.context = context;
		this.pref = PrefHandler.getInstance(context);
	}
	
	public XmlDownAsynctask(Context context, ProgressDialog progressBar){
		this.context = context;
		this.progressBar = progressBar;
		this.pref = PrefHandler.getInstance(context);
	}
	
	public XmlDownAsynctask(Context context, ProgressDialog progressBar, boolean reload){
		this.context = context;
		this.progressBar = progressBar;
		this.pref = PrefHandler.getInstance(context);
		this.reload = reload;
	}
	
	public XmlDownAsynctask(Context context, boolean reload){
		this.context = context;
		this.pref = PrefHandler.getInstance(context);
		this.reload = reload;
	}
	
	protected void onPreExecute(){
		if(progressBar != null){
			progressBar.show();
		}
	}
	
	@Override
	protected Void doInBackground(AsynctaskDTO... infos) {
		
		for(int x=0; x<infos.length; x++){
			
			AsynctaskDTO asynctaskInfo = infos[x];
			if(asynctaskInfo == null || StringUtil.isNotNull(asynctaskInfo.apiUrl) == false){
				continue;	
			}
			// The interval of 10 is passed to PrefHandler as is; its unit is decided there.
			if(this.reload == false && pref.isDownLoad(asynctaskInfo.xmlFile, interval) == true){
				asynctaskInfo.handler.sendMessage(asynctaskInfo.handler.obtainMessage(9));
				continue;
			}
			int resCode = 0;
			try{
				URL url = new URL(asynctaskInfo.apiUrl);
				conn = (HttpURLConnection) url.openConnection();
				if(conn != null ){
					
						//Development Mode
						if(PropertyUtil.getInstance(context).getProperty("DEV").equalsIgnoreCase("YES")){
							conn.addRequestProperty("Host", "dev1.forecast.example");
						}
					
						conn.setRequestMethod(method);
						conn.setConnectTimeout(60000);
					    // Connecting may take up to 60 seconds, but each read may block for only 5
					    // seconds before throwing, which the outer catch logs.
					    conn.setReadTimeout(5000);
					    conn.setUseCaches(false);
					    resCode = conn.getResponseCode();
					    if( resCode == HttpURLConnection.HTTP_OK ){
					    	
					    	String strXml = null;
					    	BufferedReader br = null;
					    	FileOutputStream fos = null;
					    	try{
					    		StringBuilder strBuilder = new StringBuilder();
					    		br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					    		String in = null;
					    		
					    		// Each line is re-terminated with "\n", so the stored text always
					    		// ends with a newline and any "\r\n" endings become "\n".
					    		while(true){
					    			in = br.readLine();
					    			if(in == null) break;
					    			strBuilder.append(in);
					    			strBuilder.append("\n");
					    		}
					    		strXml =  strBuilder.toString();
					    		if(strXml == null){
					    			asynctaskInfo.handler.sendMessage(asynctaskInfo.handler.obtainMessage(-2));
					    			continue;
					    		}
					    		// MODE_PRIVATE replaces any earlier file of the same name. The
					    		// download is recorded only after the write succeeds, so a failed
					    		// write leaves the old timestamp.
					    		fos = context.openFileOutput(asynctaskInfo.xmlFile, Context.MODE_PRIVATE);
					    		fos.write(strXml.getBytes());
					    		pref.setDownLoad(asynctaskInfo.xmlFile);
					    	}catch(IOException e){
					    		Log.e(LOG_TAG, " IOException = " +  StringUtil.getString(conn.getErrorStream()), e);
					    	}finally{
					    		if(fos != null) fos.close();
					    		if(br != null) br.close();
					    	}
					    	
					    }else{
					    	Log.e(LOG_TAG, "conn.getResponseCode() = " + conn.getURL() + " : " + conn.getResponseCode());
					    }
					}
			}catch(Exception e){
				Log.e(LOG_TAG, "Exception = " + e.getMessage(), e);
			}finally{
				// Runs after every attempted request, whether it succeeded, got a non-200 code or
				// threw, so message 9 alone doesn't show success.
				asynctaskInfo.handler.sendMessage(asynctaskInfo.handler.obtainMessage(9));
				if(conn != null){
					Log.e(LOG_TAG, "conn.disconnect() ~ !!!");
					conn.disconnect();
				}
			}
		}
		return null;
	}
	
	protected void onPostExecute(Void param){
		
		try{
			if(progressBar != null) progressBar.dismiss();
		}catch(Exception e){
			Log.e(LOG_TAG, "Errors on ProgressBar dismiss");
		}
		
	}
 
}
