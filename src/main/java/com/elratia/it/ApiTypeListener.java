/*
 * Callback base for server API calls: a caller subclasses it, usually anonymously, and overrides
 * only the methods it needs, and the code running a request calls the success or error method for
 * its screen and action. Every method has an empty body, so any callback that is not overridden
 * has no effect. Success methods receive the raw response text, and a few also receive a String[]
 * return_params. One error method also receives an ArrayList of NameValuePair. The class is
 * abstract but declares no abstract method, so an anonymous subclass with no overrides still
 * compiles.
 */
package com.elratia.it;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public abstract class ApiTypeListener {

    /**
     * The response arrives as unparsed text, and the override does any parsing.
     */
    public void success_vouchercode_post_subscriptioncode(String reponse_result) {

    }

    public void error_vouchercode_post_subscriptioncode() {

    }

    public void success_subscriptioncode_post_subscriptioncode(String reponse_result) {

    }

    public void error_subscriptioncode_post_subscriptioncode() {

    }

    public void success_rewardwheel_set_rewardwheel_details(String reponse_result) {

    }

    /**
     * This is the only callback that receives a NameValuePair list, alongside return_params.
     */
    public void error_rewardwheel_set_rewardwheel_details(String[] return_params, ArrayList<NameValuePair> loginParams) {

    }

    public void success_coach_set_coach(String reponse_result) {

    }

    public void error_coach_set_coach() {

    }

    public void success_key_tag_set_key_tag(String reponse_result) {

    }

    public void success_key_tag_get_key_tag(String reponse_result) {

    }

    public void error_key_tag_get_key_tag() {

    }

    public void error_key_tag_set_key_tag() {

    }

    public void success_change_password_change_password(String reponse_result) {

    }

    public void error_change_password_change_password() {

    }

    public void success_reward_tab_display_reward_list(String reponse_result) {

    }

    public void error_reward_tab_display_reward_list() {

    }

    public void success_activity_tab_display_activity_list(String reponse_result) {

    }

    public void error_activity_tab_display_activity_list() {

    }

    /**
     * The cancel success takes return_params as well as the response, but the refund success
     * beside it does not. The subscriptioncancelupdate and everyfirsttime_subscriptionupdate
     * groups split the same way.
     */
    public void success_current_membership_update_subscription_cancel(String reponse_result, String[] return_params) {

    }

    public void success_current_membership_update_subscription_refund(String reponse_result) {

    }

    public void error_current_membership_update_subscription_refund() {

    }

    public void error_current_membership_update_subscription_cancel() {

    }

    public void success_mycode_get_profile(String reponse_result) {

    }

    public void error_mycode_get_profile() {

    }

    public void success_subscriptioncode_get_profile(String reponse_result) {

    }

    public void error_subscriptioncode_get_profile() {

    }

    public void success_current_membership_get_profile(String reponse_result) {

    }

    public void error_current_membership_get_profile() {

    }

    public void success_offline_refund_subscription_update_refund(String reponse_result) {

    }

    public void error_offline_refund_subscription_update_refund() {

    }

    public void success_offline_refund_subscription_get_profile(String reponse_result) {

    }

    public void error_offline_refund_subscription_get_profile() {

    }

    public void success_offline_payment_call_offline_payment(String reponse_result) {

    }

    public void error_offline_payment_call_offline_payment() {

    }

    public void success_offline_payment_get_profile(String reponse_result) {

    }

    public void error_offline_payment_get_profile() {

    }

    public void success_edit_profile_update_profile(String reponse_result) {

    }

    public void error_edit_profile_update_profile() {

    }

    /**
     * In the new_payment_subscription group, both update_payment callbacks and the get_profile
     * success receive return_params. The get_profile error takes no arguments.
     */
    public void success_new_payment_subscription_update_payment(String reponse_result, String[] return_params) {

    }

    public void error_new_payment_subscription_update_payment(String[] return_params) {

    }

    public void error_new_payment_subscription_get_profile() {

    }

    public void success_new_payment_subscription_get_profile(String reponse_result, String[] return_params) {

    }

    public void success_upgradeoptions_update_payment(String reponse_result) {

    }

    public void error_upgradeoptions_update_payment() {

    }

    public void error_user_signup_get_profile() {

    }

    public void success_user_signup_get_profile(String reponse_result) {

    }

    /**
     * The matching error_loginactivity_get_profile is declared much further down, so search by
     * full name before adding an override.
     */
    public void success_loginactivity_get_profile(String reponse_result) {

    }

    public void error_homeactivity_general_details() {

    }

    public void success_homeactivity_general_details(String reponse_result) {

    }

    public void success_edit_profile_get_profile(String reponse_result) {

    }

    public void error_edit_profile_get_profile() {

    }

    public void success_upgradeoptions_general_details(String reponse_result) {

    }

    public void error_upgradeoptions_general_details() {

    }

    public void success_upgradeoptions_get_profile(String reponse_result) {

    }

    public void error_upgradeoptions_get_profile() {

    }

    public void success_homeactivity_sync_activities(String reponse_result) {

    }

    public void error_homeactivity_sync_activities() {

    }

    public void success_homefragment_get_profile(String reponse_result) {

    }

    public void error_homefragment_get_profile() {

    }

    public void success_homeactivity_update_guidzos(String reponse_result) {

    }

    public void error_homeactivity_update_guidzos() {

    }

    /**
     * An override must keep the trailing underscore in this name and in
     * update_offlinerewardsdata_.
     */
    public void success_update_offlinedata_(String reponse_result) {

    }

    public void error_update_offlinedata_() {

    }

    public void success_update_offlinerewardsdata_(String reponse_result) {

    }

    public void error_update_offlinerewardsdata_() {

    }

    public void error_loginactivity_get_profile() {

    }

    public void success_subscriptioncancelupdate_get_profile(String reponse_result) {

    }

    public void error_subscriptioncancelupdate_get_profile() {

    }

    public void success_subscriptioncancelupdate_update_subscription_refund(String reponse_result) {

    }

    public void error_subscriptioncancelupdate_update_subscription_refund() {

    }

    public void success_subscriptioncancelupdate_update_subscription_cancel(String reponse_result, String[] return_params) {

    }

    public void error_subscriptioncancelupdate_update_subscription_cancel() {

    }

    public void success_subscriptioncancelupdate_updatepayment(String reponse_result) {

    }

    /**
     * The updatepayment error callbacks take return_params, unlike most error callbacks here,
     * which take no arguments.
     */
    public void error_subscriptioncancelupdate_updatepayment(String[] return_params) {

    }

    public void success_everyfirsttime_subscriptionupdate_get_profile(String reponse_result) {

    }

    public void error_everyfirsttime_subscriptionupdate_get_profile() {

    }

    public void success_everyfirsttime_subscriptionupdate_update_subscription_refund(String reponse_result) {

    }

    public void error_everyfirsttime_subscriptionupdate_update_subscription_refund() {

    }

    public void success_everyfirsttime_subscriptionupdate_update_subscription_cancel(String reponse_result, String[] return_params) {

    }

    public void error_everyfirsttime_subscriptionupdate_update_subscription_cancel() {

    }

    public void success_everyfirsttime_subscriptionupdate_updatepayment(String reponse_result) {

    }

    public void error_everyfirsttime_subscriptionupdate_updatepayment(String[] return_params) {

    }

    public void success_api_action_step_counter_update(String response_result) {

    }

    public void error_api_action_step_counter_update() {

    }
}
