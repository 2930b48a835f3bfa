/*
 * Pairs an SMS Retriever status with the message text, which is null when absent.
 */
package com.torvozo.phonenumber

import com.google.android.gms.common.api.Status

data class SMSResult(val status: Status, val message: String?)
