/*
 * An empty activity that adds nothing to Activity.
 */
package com.elratia.it;

import android.app.Activity;

public class CurrentMembershipDetailsActivity extends Activity {

}
