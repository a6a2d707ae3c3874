/*
 * Alert dialog with a message, an OK button and, when the layout has one, a Cancel button. The
 * layout is chosen from alertType. The second constructor also sets the OK label and uses
 * different click listener classes. When PlatformConfig asks for it, both buttons take the
 * configured text color. Back-key presses are kept from Dialog's handling, and show logs a bad
 * window token instead of throwing.
 */
package com.garbevan.ui.parts;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garbevan.PlatformConfig;
import com.garbevan.R;

public class GarbevanAlertDialog extends Dialog {
    
    /**
     * Values for alertType in the constructors. Any value other than ALERT_TYPE_OK selects the
     * OK-and-Cancel layout; for example, 1 or 7 both do.
     */
    public static final int ALERT_TYPE_OK = 0;
    public static final int ALERT_TYPE_OK_AND_CANCEL = 1;
    
    public GarbevanAlertDialog(Context context, String title,
            String message, int alertType) {
        super(context, R.style.Theme_GarbevanAlertDialog);
        int layout = (alertType == ALERT_TYPE_OK) ? R.layout.pn_alert_ok : R.layout.pn_alert_okcancel;
        this.setContentView(layout);
        this.setTitle(title);
        
        TextView text = (TextView)this.findViewById(R.id.TextView01);
        text.setText(message);
        
        // The OK button is used without a null check, so every layout chosen here must contain
        // PositiveButton.
        Button okButton = this.getOkButton();
        okButton.setOnClickListener(new GarbevanAlertDismissListener(this));
        
        // This may be null, so the listener and color are applied only when the layout has a
        // NegativeButton.
        Button cancelButton = this.getCancelButton();
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new GarbevanAlertCancelListener(this));
        }
        
        // The configured color is applied only when the PlatformConfig flag is set; both buttons
        // then get the same color.
        if (PlatformConfig.getInstance().isUseOriginalAleartButtonColor()) {
            okButton.setTextColor(PlatformConfig.getInstance().getGarbevanAlertButtonColor());
            if (cancelButton != null) {
            cancelButton.setTextColor(PlatformConfig.getInstance().getGarbevanAlertButtonColor());
            }
        }
    }

    public GarbevanAlertDialog(Context context, String buttonText, String title,
            String message, int alertType) {
        super(context, R.style.Theme_GarbevanAlertDialog);
        
        int layout = (alertType == ALERT_TYPE_OK) ? R.layout.pn_alert_ok : R.layout.pn_alert_okcancel;
        
        this.setContentView(layout);
        this.setTitle(title);
        
        TextView text = (TextView)this.findViewById(R.id.TextView01);
        text.setText(message);
        
        Button okButton = this.getOkButton();
        // Unlike the first constructor, this one takes the OK label from buttonText.
        okButton.setText(buttonText);
        okButton.setOnClickListener(new GarbevanAlertDismissButtonListener(this));
        
        Button cancelButton = this.getCancelButton();
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new GarbevanAlertCancelButtonListener(this));
        }
        
        if (PlatformConfig.getInstance().isUseOriginalAleartButtonColor()) {
            okButton.setTextColor(PlatformConfig.getInstance().getGarbevanAlertButtonColor());
            if (cancelButton != null) {
                cancelButton.setTextColor(PlatformConfig.getInstance().getGarbevanAlertButtonColor());
                }
        }
    }
    
    /**
     * Returns null when the current content view has no NegativeButton; both constructors check
     * for that.
     */
    public Button getCancelButton() {
        return (Button)this.findViewById(R.id.NegativeButton);
    }
    
    public Button getOkButton() {
        return (Button)this.findViewById(R.id.PositiveButton);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super means Dialog never starts its own back-key
            // handling, so the back key does not cancel this dialog.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void show() {
        // Showing can fail when the window token is no longer valid; that failure is only logged.
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }
}
