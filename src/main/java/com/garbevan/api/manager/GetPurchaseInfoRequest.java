/*
 * Requests purchase details for a set of notification IDs from the market billing service. It
 * sends a nonce derived from the first ID and the game secret. A bind failure reports a null
 * product to the listener and then finishes the store transaction.
 */
package com.garbevan.api.manager;

import android.os.Bundle;
import android.os.RemoteException;

import com.garbevan.GarbevanController;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * getPurchaseInformation
 *
 */
final class GetPurchaseInfoRequest extends BillingRequest {

    final StoreManagerService storeService;

    final String[] notifyIds;

    public GetPurchaseInfoRequest(StoreManagerService storeService, String[] notifyIds) {
        super(storeService, null);
        this.storeService = storeService;
        this.notifyIds = notifyIds;
    }

    @Override
    protected final long sendRequest() throws RemoteException {
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        // notifyIds must hold at least one ID, since only the first one feeds the nonce.
        request.putLong("NONCE", computeNonce(notifyIds[0]));
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = StoreManagerService.mService.sendBillingRequest(request);
        logResponse("getPurchaseInformation", response);
        return response.getLong("REQUEST_ID", -1);
    }

    @Override
    protected final void onBindFailure() {
        super.onBindFailure();
        storeService.finishTransaction();
    }

    private static long computeNonce(String key) {
        byte[] binaryHash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            String secretKey = GarbevanController.getInstance().getConfig().getGameSecret();
            digest.update((key + secretKey).getBytes());
            binaryHash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        long result = 0;
        // MD5 gives 16 bytes, and bytes 8 to 15 are folded big-endian into the long. For example,
        // bytes 01 02 03 04 05 06 07 08 give 0x0102030405060708. Masking with 0xff stops a
        // negative byte from sign-extending over the bits already shifted in.
        for (int i = 8 ; i < binaryHash.length ; i++) {
            result = (result << 8) | (binaryHash[i] & 0xff);
        }
        return result;
    }
}
