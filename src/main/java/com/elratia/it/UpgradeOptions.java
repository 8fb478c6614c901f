/*
 * An Activity subclass with no members of its own.
 */
package com.elratia.it;

import android.app.Activity;

public class UpgradeOptions extends Activity{

}
