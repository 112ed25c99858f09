package com.brivaza.android.sdk.bp.bluetooth;

import android.content.DialogInterface;
import android.os.Message;

import com.brivaza.android.sdk.api.ApiClient;

/**
 * On OK, gets an access token and sends the consent through ApiClient.send. The returned int is posted as-is,
 * so it should be one of the handler's codes 1 to 8.
 */
final class BPAuthorizationConfirmListener implements
		android.content.DialogInterface.OnClickListener {
	BPAuthorizationConfirmListener(BPAuthorizationDialogThread bpAuthTheard,
			String clientId, String clientSecret, String userId) {

		owner = bpAuthTheard;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.userId = userId;
	}

	final BPAuthorizationDialogThread owner;
	private final String clientId;
	private final String clientSecret;
	private final String userId;

	@Override
	public final void onClick(DialogInterface dialogInterface,
			int i) {
		// the consent is answered: later authorizations may start again
		owner.control.clientBusy = false;
		ApiClient apiClient = new ApiClient(owner.control.context);

		try {
			String accessToken = apiClient.getToken();
			int j = ApiClient.send(owner.control.context,
					clientId, clientSecret, userId, "OpenApiBP", accessToken);
			Message message = new Message();
			message.what = j;
			owner.control.handler.sendMessage(message);
			return;
		} catch (Exception exception) {
		}
		// Reached only when the token fetch or the send throws. It reports 8, the same code a
		// failed authorization fetch uses.
		Message message1 = new Message();
		message1.what = 8;
		owner.control.handler.sendMessage(message1);
	}
}
