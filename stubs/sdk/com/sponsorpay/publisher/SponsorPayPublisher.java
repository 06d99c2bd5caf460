// Stand-in for SponsorPay offer-wall SDK SponsorPayPublisher: the offer wall is not rebuilt; the
// intent is a plain ACTION_VIEW carrying the app id and user id as extras.
package com.sponsorpay.publisher;

import android.content.Context;
import android.content.Intent;

import com.sponsorpay.SponsorPay;

public class SponsorPayPublisher {
	public static Intent getIntentForOfferWallActivity(Context context, Boolean shouldStayOpen) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("app_id", SponsorPay.appId);
		intent.putExtra("user_id", SponsorPay.userId);
		intent.putExtra("should_stay_open", shouldStayOpen);
		return intent;
	}
}
