/*
 * Sends one API request on a background thread and reports the outcome through an ApiTypeListener
 * method chosen by an action-name string. doInBackground does a GET or POST through
 * CustomHttpClient. onPostExecute then trims the reply to the span from the first "{" to the last
 * "}", parses it as JSON and reads "status". A status of "0" goes to return_success_response; any
 * other outcome goes to return_error_response. A recognised authentication failure starts
 * AuthTokenValidationAsync instead, and then a new ApiDealAsync with the same arguments and the
 * new token. Like any AsyncTask, each instance can be executed only once, so retries always build
 * a new task.
 */
package com.elratia.it;

import android.content.Context;
import android.os.AsyncTask;

import com.elratia.it.customhttp.CustomHttpClient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * All inputs arrive through the constructor. The strings passed to execute() are never read by
 * doInBackground.
 */
public class ApiDealAsync extends AsyncTask<String, Void, String>{
	
	/**
	 * response holds the raw reply text. url is requested only for "get", but it is kept for every
	 * method so a retry can rebuild it.
	 */
	String response = "", url="";
	
	/**
	 * The constructor replaces this default list with the caller's list, which may be null. The
	 * retry loop checks for null before touching it.
	 */
	ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

	/**
	 * Set and read only inside onPostExecute.
	 */
	JSONObject jObject;
	
	/**
	 * api_method is matched exactly against "get" and "post". Any other value sends no request, so
	 * the result stays empty and the error callback fires. api_action_type picks the listener
	 * method in both dispatch methods.
	 */
	String api_method = "", api_action_type = "";
	
	/**
	 * Read only on the retry path: to open the "MyPrefsFile" preferences and to build the
	 * validation task and the new request task.
	 */
	Context context;
	
	/**
	 * The retry passes this same listener on, so the caller gets its callback from whichever
	 * attempt finishes.
	 */
	ApiTypeListener apiTypeListener;
	
	/**
	 * Opaque to this class. It is handed back unchanged to some callbacks and to any retry.
	 */
	String return_params[];
	
	/**
	 * Stores references without copying. The postParameters list stays the caller's own object,
	 * and the retry path edits it in place.
	 */
	public ApiDealAsync(Context _context, String _url, 
		ArrayList<NameValuePair> _postParameters, String _api_method, 
		ApiTypeListener _apiTypeListener, String _api_action_type, 
		String[] _return_params){
		context = _context;
		url = _url;
		postParameters = _postParameters;
		api_method = _api_method;
		apiTypeListener = _apiTypeListener;
		api_action_type = _api_action_type;
		return_params = _return_params;
	}
	
	@Override
    protected void onPreExecute() {
    	
    }
	
	/**
	 * Runs off the main thread, so it only returns a string and never calls the listener. Delivery
	 * happens later in onPostExecute.
	 */
	@Override
	protected String doInBackground(String... params) {
		// Starts empty, so an exception or an unknown method returns "", which onPostExecute
		// treats as a failure.
		String response_result = "";
		
		try{
			// "get" fetches url. "post" ignores url and always posts postParameters to the fixed
			// endpoint; url is still kept because the retry passes it on.
			if(api_method.equals("get"))
				response = CustomHttpClient.executeHttpGet(url);
			else if(api_method.equals("post"))
				response = CustomHttpClient.executeHttpPost(
					"https://api.example/services/api/rest/json/?idf_app=demo&idf_platform=android&", postParameters).toString();
        	
			// Reached only if the request returned. An exception skips it and the empty default is
			// returned.
			response_result = response;
        }catch (Exception e) {
        	// a failed request yields an empty result
        }
		
		return response_result;
	}
	
	/**
	 * Runs on the main thread, so every listener callback, including those reached after a retry,
	 * runs there too.
	 */
	@Override
    protected void onPostExecute(final String response_result) {
		super.onPostExecute(response_result);
		
		try{
            // An empty string means no reply or a failed request. It goes straight to the error
            // callback and skips JSON parsing.
            if(!response_result.equals("")){
            	// Drops any text around the outer braces. For example, a reply of ok
            	// {"status":"0"} followed by a newline parses as {"status":"0"}. A reply with no
            	// "{" makes indexOf return -1, so substring throws and the catch below reports an
            	// error. The success callback still receives the untrimmed response_result, not
            	// this trimmed text.
            	jObject = new JSONObject(response_result.substring(response_result.toString().indexOf("{"), response_result.toString().lastIndexOf("}")+1));
            	
            	// A reply without a "status" key goes to the error callback.
            	if(jObject.has("status")){
            		
            		// getString turns non-string values into text, so a numeric status 0 also
            		// compares equal to "0" below.
            		String status = jObject.getString("status");
            		
	            	// Status "-1" means error unless the message matches this authentication text
	            	// exactly. In that case the token is validated and the request is sent again.
	            	// A "-1" reply with no "message" key is an error too.
	            	if(status.equals("-1")){
	            		if(jObject.has("message")){
	            			// The comparison is exact and case-sensitive. Any other message under
	            			// status "-1" is reported as an error with no retry.
	            			if(jObject.getString("message").equals("Method call failed the User Authentication")){
		            			
		            			//Validate the authentication token
				            	new AuthTokenValidationAsync(context, new AuthTokenValidationListener() {
									@Override
									public void performActionAfterAuthTokenValidation(String result) {
										super.performActionAfterAuthTokenValidation(result);
										// An empty result means the validation request failed.
										if(result.equals("")){
											// The failure is reported under the original action
											// name, so the caller sees it as a failed request of
											// its own kind.
											return_error_response(api_action_type);
											return;
										}
										
										// The retry is a new task with the same arguments but the
										// fresh token in place of the refused one, so its outcome
										// reaches the same listener method as the first attempt
										// would have. Nothing here limits how many
										// validate-and-retry rounds can follow one another.
										String token = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("fb_token", "");
										// Every "auth_token" entry is replaced in place. Because
										// this is the caller's own list, the caller's list holds
										// the new token afterwards too.
										if(postParameters != null)
											for(int i = 0; i < postParameters.size(); i++)
												if(postParameters.get(i).getName().equals("auth_token"))
													postParameters.set(i, new BasicNameValuePair("auth_token", token));
										// The regex rewrites each "auth_token=" value up to the
										// next "&". For example, "?a=1&auth_token=old&b=2" becomes
										// "?a=1&auth_token=NEW&b=2". A URL without that parameter
										// is passed on unchanged.
										new ApiDealAsync(context, url.replaceAll("auth_token=[^&]*", "auth_token=" + token), postParameters, 
											api_method, apiTypeListener, api_action_type, 
											return_params).execute();
									}
								}, true, "0").execute("");
		            		
	            			}else{
	            				return_error_response(api_action_type);
	            			}
	            		}else{
	            			return_error_response(api_action_type);
	            		}
	            	}else{
	            		// Only the exact text "0" counts as success. Any other status, for example
	            		// "1", goes to the error callback.
	            		if(status.equals("0")){
	            			// Passes the full untrimmed reply, so the callback gets any text that
	            			// surrounded the JSON.
	            			return_success_response(api_action_type, response_result);
	            		}else{
	            			return_error_response(api_action_type);
	            		}
	            	}
            	}else{
            		return_error_response(api_action_type);
            	}
            }
            else{
            	return_error_response(api_action_type);
            }
        }
        catch(Exception e){
        	// This catch also receives exceptions thrown by the listener's own success callbacks.
        	// For example, a success callback that throws is followed by the error callback for
        	// the same action.
        	e.printStackTrace();
            
        	return_error_response(api_action_type);
        }
	}
	
	/**
	 * Maps each action name to one listener method by exact string comparison, checked top to
	 * bottom. A name that matches nothing triggers no callback at all, so a misspelt action leaves
	 * the caller with no notification. Some callbacks also receive return_params.
	 */
	public void return_success_response(String api_action, String return_response){
		if(api_action.equals("api_action_type_activity_tab_display_activity_list")){
        	apiTypeListener.success_activity_tab_display_activity_list(return_response);
        }else if(api_action.equals("api_action_type_change_password_change_password")){
        	apiTypeListener.success_change_password_change_password(return_response);
        }else if(api_action.equals("api_action_type_coach_set_coach")){
        	apiTypeListener.success_coach_set_coach(return_response);
        }else if(api_action.equals("api_action_type_current_membership_get_profile")){
        	apiTypeListener.success_current_membership_get_profile(return_response);
        }else if(api_action.equals("api_action_type_current_membership_update_subscription_cancel")){
        	// This cancel callback, like the other two subscription-cancel success callbacks, also
        	// gets return_params back.
        	apiTypeListener.success_current_membership_update_subscription_cancel(return_response, return_params);
        }else if(api_action.equals("api_action_type_current_membership_update_subscription_refund")){
        	apiTypeListener.success_current_membership_update_subscription_refund(return_response);
        }else if(api_action.equals("api_action_type_edit_profile_get_profile")){
        	apiTypeListener.success_edit_profile_get_profile(return_response);
        }else if(api_action.equals("api_action_type_edit_profile_update_profile")){
        	apiTypeListener.success_edit_profile_update_profile(return_response);
        }else if(api_action.equals("api_action_type_homeactivity_update_guidzos")){
        	apiTypeListener.success_homeactivity_update_guidzos(return_response);
        }else if(api_action.equals("api_action_type_homeactivity_sync_activities")){
        	apiTypeListener.success_homeactivity_sync_activities(return_response);
        }else if(api_action.equals("api_action_type_homeactivity_general_details")){
        	apiTypeListener.success_homeactivity_general_details(return_response);
        }else if(api_action.equals("api_action_type_homefragment_get_profile")){
        	apiTypeListener.success_homefragment_get_profile(return_response);
        }else if(api_action.equals("api_action_type_key_tag_set_key_tag")){
        	apiTypeListener.success_key_tag_set_key_tag(return_response);
        }else if(api_action.equals("api_action_type_key_tag_get_key_tag")){
        	apiTypeListener.success_key_tag_get_key_tag(return_response);
        }else if(api_action.equals("api_action_type_loginactivity_get_profile")){
        	apiTypeListener.success_loginactivity_get_profile(return_response);
        }else if(api_action.equals("api_action_type_mycode_get_profile")){
        	apiTypeListener.success_mycode_get_profile(return_response);
        }else if(api_action.equals("api_action_type_new_payment_subscription_update_payment")){
        	// Both new-payment-subscription success callbacks pass return_params back alongside
        	// the reply.
        	apiTypeListener.success_new_payment_subscription_update_payment(return_response, return_params);
        }else if(api_action.equals("api_action_type_new_payment_subscription_get_profile")){
        	apiTypeListener.success_new_payment_subscription_get_profile(return_response, return_params);
        }else if(api_action.equals("api_action_type_offline_payment_get_profile")){
        	apiTypeListener.success_offline_payment_get_profile(return_response);
        }else if(api_action.equals("api_action_type_offline_payment_call_offline_payment")){
        	apiTypeListener.success_offline_payment_call_offline_payment(return_response);
        }else if(api_action.equals("api_action_type_offline_refund_subscription_get_profile")){
        	apiTypeListener.success_offline_refund_subscription_get_profile(return_response);
        }else if(api_action.equals("api_action_type_offline_refund_subscription_update_refund")){
        	apiTypeListener.success_offline_refund_subscription_update_refund(return_response);
	    }else if(api_action.equals("api_action_type_reward_tab_display_reward_list")){
	    	apiTypeListener.success_reward_tab_display_reward_list(return_response);
	    }else if(api_action.equals("api_action_type_rewardwheel_set_rewardwheel_details")){
	    	apiTypeListener.success_rewardwheel_set_rewardwheel_details(return_response);
	    }else if(api_action.equals("api_action_type_subscriptioncode_post_subscriptioncode")){
	    	apiTypeListener.success_subscriptioncode_post_subscriptioncode(return_response);
	    }else if(api_action.equals("api_action_type_subscriptioncode_get_profile")){
	    	apiTypeListener.success_subscriptioncode_get_profile(return_response);
	    }else if(api_action.equals("api_action_type_update_offlinedata_")){
	    	apiTypeListener.success_update_offlinedata_(return_response);
	    }else if(api_action.equals("api_action_type_update_offlinerewardsdata_")){
	    	apiTypeListener.success_update_offlinerewardsdata_(return_response);
	    }else if(api_action.equals("api_action_type_upgradeoptions_get_profile")){
	    	apiTypeListener.success_upgradeoptions_get_profile(return_response);
	    }else if(api_action.equals("api_action_type_upgradeoptions_general_details")){
	    	apiTypeListener.success_upgradeoptions_general_details(return_response);
	    }else if(api_action.equals("api_action_type_upgradeoptions_update_payment")){
	    	apiTypeListener.success_upgradeoptions_update_payment(return_response);
	    }else if(api_action.equals("api_action_type_user_signup_get_profile")){
	    	apiTypeListener.success_user_signup_get_profile(return_response);
        }else if(api_action.equals("api_action_type_vouchercode_post_subscriptioncode")){
        	apiTypeListener.success_vouchercode_post_subscriptioncode(return_response);
        }else if(api_action.equals("api_action_type_subscriptioncancelupdate_get_profile")){
        	apiTypeListener.success_subscriptioncancelupdate_get_profile(return_response);
        }else if(api_action.equals("api_action_type_subscriptioncancelupdate_update_subscription_refund")){
        	apiTypeListener.success_subscriptioncancelupdate_update_subscription_refund(return_response);
        }else if(api_action.equals("api_action_type_subscriptioncancelupdate_update_subscription_cancel")){
        	apiTypeListener.success_subscriptioncancelupdate_update_subscription_cancel(return_response, return_params);
        }else if(api_action.equals("api_action_type_subscriptioncancelupdate_updatepayment")){
        	apiTypeListener.success_subscriptioncancelupdate_updatepayment(return_response);
        }else if(api_action.equals("api_action_type_everyfirsttime_subscriptionupdate_get_profile")){
        	apiTypeListener.success_everyfirsttime_subscriptionupdate_get_profile(return_response);
        }else if(api_action.equals("api_action_type_everyfirsttime_subscriptionupdate_update_subscription_refund")){
        	apiTypeListener.success_everyfirsttime_subscriptionupdate_update_subscription_refund(return_response);
        }else if(api_action.equals("api_action_type_everyfirsttime_subscriptionupdate_update_subscription_cancel")){
        	apiTypeListener.success_everyfirsttime_subscriptionupdate_update_subscription_cancel(return_response, return_params);
        }else if(api_action.equals("api_action_type_everyfirsttime_subscriptionupdate_updatepayment")){
        	apiTypeListener.success_everyfirsttime_subscriptionupdate_updatepayment(return_response);
	    }else if(api_action.equals("api_action_step_counter_update")){
	    	apiTypeListener.success_api_action_step_counter_update(return_response);
	    }
	}
	
	/**
	 * Uses the same action names as return_success_response, and unmatched names are again
	 * dropped. The error callbacks take no response text. Some receive return_params, and the
	 * reward wheel callback also gets postParameters, so the caller has the original request
	 * data.
	 */
	public void return_error_response(String api_action){
		// Matching is exact and top to bottom, as in the success dispatch. No response text is
		// available here.
		if(api_action.equals("api_action_type_activity_tab_display_activity_list")){
        	apiTypeListener.error_activity_tab_display_activity_list();
        }else if(api_action.equals("api_action_type_change_password_change_password")){
        	apiTypeListener.error_change_password_change_password();
        }else if(api_action.equals("api_action_type_coach_set_coach")){
        	apiTypeListener.error_coach_set_coach();
        }else if(api_action.equals("api_action_type_current_membership_get_profile")){
        	apiTypeListener.error_current_membership_get_profile();
        }else if(api_action.equals("api_action_type_current_membership_update_subscription_cancel")){
        	apiTypeListener.error_current_membership_update_subscription_cancel();
        }else if(api_action.equals("api_action_type_current_membership_update_subscription_refund")){
        	apiTypeListener.error_current_membership_update_subscription_refund();
        }else if(api_action.equals("api_action_type_edit_profile_get_profile")){
        	apiTypeListener.error_edit_profile_get_profile();
        }else if(api_action.equals("api_action_type_edit_profile_update_profile")){
        	apiTypeListener.error_edit_profile_update_profile();
        }else if(api_action.equals("api_action_type_homeactivity_update_guidzos")){
        	apiTypeListener.error_homeactivity_update_guidzos();
        }else if(api_action.equals("api_action_type_homeactivity_sync_activities")){
        	apiTypeListener.error_homeactivity_sync_activities();
        }else if(api_action.equals("api_action_type_homeactivity_general_details")){
        	apiTypeListener.error_homeactivity_general_details();
        }else if(api_action.equals("api_action_type_homefragment_get_profile")){
        	apiTypeListener.error_homefragment_get_profile();
        }else if(api_action.equals("api_action_type_key_tag_set_key_tag")){
        	apiTypeListener.error_key_tag_set_key_tag();
        }else if(api_action.equals("api_action_type_key_tag_get_key_tag")){
        	apiTypeListener.error_key_tag_get_key_tag();
        }else if(api_action.equals("api_action_type_loginactivity_get_profile")){
        	apiTypeListener.error_loginactivity_get_profile();
        }else if(api_action.equals("api_action_type_mycode_get_profile")){
        	apiTypeListener.error_mycode_get_profile();
        }else if(api_action.equals("api_action_type_new_payment_subscription_update_payment")){
        	// This and the two updatepayment error callbacks below pass return_params. The
        	// updatepayment success callbacks do not.
        	apiTypeListener.error_new_payment_subscription_update_payment(return_params);
        }else if(api_action.equals("api_action_type_new_payment_subscription_get_profile")){
        	apiTypeListener.error_new_payment_subscription_get_profile();
        }else if(api_action.equals("api_action_type_offline_payment_get_profile")){
        	apiTypeListener.error_offline_payment_get_profile();
        }else if(api_action.equals("api_action_type_offline_payment_call_offline_payment")){
        	apiTypeListener.error_offline_payment_call_offline_payment();
        }else if(api_action.equals("api_action_type_offline_refund_subscription_get_profile")){
        	apiTypeListener.error_offline_refund_subscription_get_profile();
        }else if(api_action.equals("api_action_type_offline_refund_subscription_update_refund")){
        	apiTypeListener.error_offline_refund_subscription_update_refund();
	    }else if(api_action.equals("api_action_type_reward_tab_display_reward_list")){
	    	apiTypeListener.error_reward_tab_display_reward_list();
	    }else if(api_action.equals("api_action_type_rewardwheel_set_rewardwheel_details")){
	    	// After a retry, the postParameters list passed here already holds the refreshed
	    	// auth_token.
	    	apiTypeListener.error_rewardwheel_set_rewardwheel_details(return_params, postParameters);
	    }else if(api_action.equals("api_action_type_subscriptioncode_post_subscriptioncode")){
	    	apiTypeListener.error_subscriptioncode_post_subscriptioncode();
	    }else if(api_action.equals("api_action_type_subscriptioncode_get_profile")){
	    	apiTypeListener.error_subscriptioncode_get_profile();
	    }else if(api_action.equals("api_action_type_update_offlinedata_")){
	    	apiTypeListener.error_update_offlinedata_();
	    }else if(api_action.equals("api_action_type_update_offlinerewardsdata_")){
	    	apiTypeListener.error_update_offlinerewardsdata_();
	    }else if(api_action.equals("api_action_type_upgradeoptions_get_profile")){
	    	apiTypeListener.error_upgradeoptions_get_profile();
	    }else if(api_action.equals("api_action_type_upgradeoptions_general_details")){
	    	apiTypeListener.error_upgradeoptions_general_details();
	    }else if(api_action.equals("api_action_type_upgradeoptions_update_payment")){
	    	apiTypeListener.error_upgradeoptions_update_payment();
	    }else if(api_action.equals("api_action_type_user_signup_get_profile")){
	    	apiTypeListener.error_user_signup_get_profile();
        }else if(api_action.equals("api_action_type_vouchercode_post_subscriptioncode")){
        	apiTypeListener.error_vouchercode_post_subscriptioncode();
        }else if(api_action.equals("api_action_type_subscriptioncancelupdate_get_profile")){
        	apiTypeListener.error_subscriptioncancelupdate_get_profile();
        }else if(api_action.equals("api_action_type_subscriptioncancelupdate_update_subscription_refund")){
        	apiTypeListener.error_subscriptioncancelupdate_update_subscription_refund();
        }else if(api_action.equals("api_action_type_subscriptioncancelupdate_update_subscription_cancel")){
        	apiTypeListener.error_subscriptioncancelupdate_update_subscription_cancel();
        }else if(api_action.equals("api_action_type_subscriptioncancelupdate_updatepayment")){
        	// Unlike its success counterpart, this error callback receives return_params.
        	apiTypeListener.error_subscriptioncancelupdate_updatepayment(return_params);
        }else if(api_action.equals("api_action_type_everyfirsttime_subscriptionupdate_get_profile")){
        	apiTypeListener.error_everyfirsttime_subscriptionupdate_get_profile();
        }else if(api_action.equals("api_action_type_everyfirsttime_subscriptionupdate_update_subscription_refund")){
        	apiTypeListener.error_everyfirsttime_subscriptionupdate_update_subscription_refund();
        }else if(api_action.equals("api_action_type_everyfirsttime_subscriptionupdate_update_subscription_cancel")){
        	apiTypeListener.error_everyfirsttime_subscriptionupdate_update_subscription_cancel();
        }else if(api_action.equals("api_action_type_everyfirsttime_subscriptionupdate_updatepayment")){
        	apiTypeListener.error_everyfirsttime_subscriptionupdate_updatepayment(return_params);
	    }else if(api_action.equals("api_action_step_counter_update")){
	    	// The last branch. An action name matching none of the branches ends the request
	    	// silently.
	    	apiTypeListener.error_api_action_step_counter_update();
	    }
	}
}
