/*
 * Callback receiving an SMS sender and an extracted code string.
 */
package com.torvozo.phonenumber;

import com.torvozo.util.Unity;

@Unity
public interface ISMSListener {
    public void onSmsReceived(String sender, String code);
}
