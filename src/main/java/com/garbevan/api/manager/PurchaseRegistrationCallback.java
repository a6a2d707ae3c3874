/*
 * Handles the server's answer to a request that registers one transaction's purchased products. On
 * an exception or a failure, it reports every product id to the static store listener. It then
 * either finishes the transaction or, for "already_exists", confirms the notifications. On success
 * it updates ownerships and confirms the same notifications. The notification and product id
 * arrays are kept from construction and passed on unchanged. onComplete does nothing.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.api.db.ItemHistory;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.HashMap;

final class PurchaseRegistrationCallback implements RegisterProductListener {
    
    final StoreManagerService storeService;
    
    private final String[] productIds;
    private final String[] notificationIds;
    
    PurchaseRegistrationCallback(StoreManagerService storeService, String[] productIds, String[] notificationIds) {
        this.storeService = storeService;
        this.productIds = productIds;
        this.notificationIds = notificationIds;
    }
    
    @Override
    public final void onComplete() {
        
    }

    @Override
    public final void onException(final Exception e) {
        e.printStackTrace();
        
        // notify error
        for(String productId:productIds) {
            StoreManagerService.mListener.onRegisterProductFailure(
                productId, new GarbevanError(null, 0, "in_app_billing_error", "server_communication_error", "Failed to register perchase information to the garbevan server")
            ); // ex. server communication error
        }
        
        this.storeService.finishTransaction();
    }

    @Override
    public final void onFailure(final GarbevanError error) {
        // notify error
        for(String productId:productIds) {
            StoreManagerService.mListener.onRegisterProductFailure(
                productId, error
            );
        }
        
        // "already_exists" means the server already holds this purchase. So the notifications are
        // confirmed just as on success, even though the listener has already been told about a
        // failure.
        if (error.code.equals("already_exists")) { // Already purchased.
            // It seems we have already registered this product, so confirm the transaction.
            PNLog.e(LogFilter.STORE, "[WARNING] you shouldn't reach here. purchased record already exists. This transaction is finished.");

            this.storeService.confirmNotifications(this.notificationIds, this.productIds);

        } else {
            PNLog.i(LogFilter.STORE, "failed to register perchase information to the garbevan server. error.code=" + error.code );
            
            this.storeService.finishTransaction();
        }
    }

    @Override
    public final void onSuccess(HashMap resultMap) {
        // Registered purchase info
        if( GarbevanController.getInstance() != null ) {
            ItemHistory.getInstance().updateOwnerships(resultMap);
        }
        this.storeService.confirmNotifications(notificationIds, productIds);
    }

}
