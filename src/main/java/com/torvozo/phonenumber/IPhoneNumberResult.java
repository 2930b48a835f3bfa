/*
 * Callback through which a phone number hint is delivered as a string.
 */
package com.torvozo.phonenumber;

import com.torvozo.util.Unity;

@Unity
public interface IPhoneNumberResult {
    void receivePhoneHint(String phoneNumber);
}
