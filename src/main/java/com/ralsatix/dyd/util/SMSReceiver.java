/*
 * Fills a verification-code field from incoming SMS. Each PDU in the broadcast is decoded into a
 * message. A body that starts with the template string from resources is searched with the regular
 * expression from resources. The first match is written into the EditText given to the
 * constructor, and the remaining messages are skipped.
 */
package com.ralsatix.dyd.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.EditText;

import com.dianyadian.consumer.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {
	private static final String TAG = SMSReceiver.class.getSimpleName();
	private EditText mValidateCodeView;

	public SMSReceiver(EditText validCodeView) {
		this.mValidateCodeView = validCodeView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		XXLog.i(TAG, "received validation code successfully!");

		Bundle bundle = intent.getExtras();
		// Broadcasts without extras are ignored.
		if (bundle == null) {
			return;
		}

		Object[] smsObj = (Object[]) bundle.get("pdus");

		for (Object sms : smsObj) {
			SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) sms);
			String messageBody = smsMessage.getDisplayMessageBody();
			XXLog.i(TAG, "message body: " + messageBody);

			// Both the template and the pattern are read through the field's own context, not the
			// receiver's context.
			String template = mValidateCodeView.getContext().getString(R.string.validate_code_template);
			if (messageBody.startsWith(template)) {
				String regEx = mValidateCodeView.getContext().getString(R.string.validate_code_regular_expression);
				Pattern pattern = Pattern.compile(regEx);
				Matcher matcher = pattern.matcher(messageBody);
				if (matcher.find()) {
					XXLog.i(TAG, "Validation Code: " + matcher.group());
					mValidateCodeView.setText(matcher.group());
					return;
				}
			}
		}
	}
}
