/*
 * Declares a class with no fields or methods, so nothing here runs.
 */
package com.growingio.android.sdk.gpush.oppo;

public class OppoPushAdapterReceiver {


}
