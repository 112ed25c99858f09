/*
 * Runs the OpenApiWeight request after the dialog's OK: it gets a token, sends it through
 * ApiClient.send, and reports the returned status on a separate UserStatusNotifyThread. Statuses 1
 * to 4 mark the control identified and trigger checkConnection. Both the normal path and the
 * exception path end by calling finishIdentifying with false.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.content.Context;

import com.brivaza.android.sdk.api.ApiClient;

final class OpenApiWeightThread extends Thread {

	final DialogPositiveListener owner;
	private final Context context;
	private final String appId;
	private final String appKey;
	private final String userId;

	OpenApiWeightThread(DialogPositiveListener listener, Context context, String appId, String appKey, String userId) {
		this.owner = listener;
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
		this.userId = userId;
	}

	@Override
	public void run() {
		ApiClient apiC	=	new ApiClient(this.context);
		try {
			String accesstoken	=	apiC.getToken();
			int status	=	ApiClient.send(this.context, this.appId, this.appKey, this.userId, "OpenApiWeight", accesstoken);
			new UserStatusNotifyThread(this, status).start();
			
			if(status == 1 || status == 2 || status == 3 || status == 4){
				// owner.owner.owner steps from the listener to the dialog thread, then to the
				// HS3Control.
				HS3Control.markIdentified(this.owner.owner.owner, true);
				this.owner.owner.owner.checkConnection();
	        } 
			HS3Control.finishIdentifying(this.owner.owner.owner, false);
		} catch (Exception e) {
			// On an exception, status 8 is reported and identifying is cleared as well.
			this.owner.owner.owner.hs3Subject.notifyObserverUserStatus(8);
			HS3Control.finishIdentifying(this.owner.owner.owner, false);
		}
	}

}
