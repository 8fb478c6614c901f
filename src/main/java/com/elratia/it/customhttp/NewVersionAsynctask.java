/*
 * Sends one GET request to a fixed URL on a background thread through
 * CustomHttpClient.executeHttpGet and returns the reply text. onPostExecute only calls the
 * superclass, so callers must read the result themselves.
 */
package com.elratia.it.customhttp;

import android.content.Context;
import android.os.AsyncTask;

import com.elratia.it.ElratiaDataBaseHelper.ElratiaDataBaseHelperClass;

public class NewVersionAsynctask extends AsyncTask<String, Void, String>{
	String response,url;
	Context context;
	ElratiaDataBaseHelperClass bdbhelper;
	
	public NewVersionAsynctask(Context context) {
		this.context=context;
		bdbhelper=new ElratiaDataBaseHelperClass(context);
	}


	@Override
	protected String doInBackground(String... params) {
		try{
			url="https://core.api.example/services/api/rest/json/?idf_app=rewardsapp&idf_platform=android&method=get.general.details.v2&base=android&app=rewardsapp";
			response=CustomHttpClient.executeHttpGet(url);
		}
		catch(Exception e){
			// Any exception turns into an empty string, so a failed request and an empty reply
			// look the same to the caller.
			return "";
		}
		return response;
	}

	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
	}
}
