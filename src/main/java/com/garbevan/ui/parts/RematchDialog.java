/*
 * Shows a ten-second rematch countdown with OK and Cancel buttons. start creates a Handler on the
 * calling thread and runs this dialog as a Runnable on a new thread. That thread posts an update
 * task every 250 ms and advances the count, four ticks per second. It ends once the dialog is no
 * longer showing or the count reaches zero. On time-out, the dialog is dismissed and the rematch
 * canceled on the handler's thread. The countdown thread writes the count fields and updateState
 * reads them.
 */
package com.garbevan.ui.parts;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.GarbevanController;
import com.garbevan.R;

public class RematchDialog extends Dialog implements Runnable{
    
    /**
     * Seconds left; it starts at 10 and drops by one every four ticks.
     */
    int mSec;
    /**
     * Quarter-second tick within the current second, running from 0 to 3.
     */
    int mMSec;
    private TextView countView;
    private ImageView secView;
    private ImageView msecView;
    
    private Handler handler;
    
    /**
     * Refers to this dialog; the countdown thread and the time-out task check and dismiss it
     * through this field.
     */
    private Dialog self;
    
    public RematchDialog(Context context) {
        super(context, R.style.Theme_GarbevanAlertDialog);
        
        this.setContentView(R.layout.pn_alert03);
        this.setTitle("Rematch!");
        
        // With 10 seconds at tick 0, the time-out comes after 40 ticks of 250 ms, which is about
        // 10 seconds.
        mSec = 10;
        mMSec = 0;
        
        countView = (TextView)findViewById(R.id.TextView02);
        secView = (ImageView)findViewById(R.id.ImageView01);
        msecView = (ImageView)findViewById(R.id.ImageView02);
        
        Button okButton = (Button)findViewById(R.id.PositiveButton);
        okButton.setOnClickListener(new RematchOkListener(this));

        Button cancelButton = (Button)findViewById(R.id.NegativeButton);
        cancelButton.setOnClickListener(new RematchCancelListener(this));
        
        self = this;
    }
    
    /**
     * Shows the seconds and draws both timer rings. The text and the inner ring come from the
     * fields mSec and mMSec, and the outer ring comes from the secs argument.
     */
    final void updateState(final int secs, final int msecs) {
        countView.setText(String.valueOf(mSec));
        
        int msecResId = 0;
        // Ticks 0 to 3 pick inner circles 1 to 4; any other value leaves the resource id at 0.
        switch (mMSec) {
        case 0:
            msecResId = R.drawable.pn_timer_inner_circle1; break;
        case 1:
            msecResId = R.drawable.pn_timer_inner_circle2; break;
        case 2:
            msecResId = R.drawable.pn_timer_inner_circle3; break;
        case 3:
            msecResId = R.drawable.pn_timer_inner_circle4; break;
        }

        int secResId = 0;
        // Seconds 1 to 10 pick outer circles 1 to 10; any other value, such as 0, leaves the
        // resource id at 0.
        switch (secs) {
        case 1:
            secResId = R.drawable.pn_timer_outer_circle1; break;
        case 2:
            secResId = R.drawable.pn_timer_outer_circle2; break;
        case 3:
            secResId = R.drawable.pn_timer_outer_circle3; break;
        case 4:
            secResId = R.drawable.pn_timer_outer_circle4; break;
        case 5:
            secResId = R.drawable.pn_timer_outer_circle5; break;
        case 6:
            secResId = R.drawable.pn_timer_outer_circle6; break;
        case 7:
            secResId = R.drawable.pn_timer_outer_circle7; break;
        case 8:
            secResId = R.drawable.pn_timer_outer_circle8; break;
        case 9:
            secResId = R.drawable.pn_timer_outer_circle9; break;
        case 10:
            secResId = R.drawable.pn_timer_outer_circle10; break;
        }

        secView.setImageResource(secResId);
        msecView.setImageResource(msecResId);
    }
    
    public Button getOkButton() {
        return (Button)this.findViewById(R.id.PositiveButton);
    }

    public Button getCancelButton() {
        return (Button)this.findViewById(R.id.NegativeButton);
    }
    
    /**
     * Must run only after start has set handler, since every pass posts to it.
     */
    @Override
    public void run() {
        while (true) {
            // The update is posted before the count advances, so the first update shows 10 at tick
            // 0.
            handler.post(new RematchUpdateTask(this));
            
            try {
                Thread.sleep(250);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            
            mMSec++;
            // Example: at mSec 10, the ticks go 0, 1, 2, 3. The fourth increment makes mMSec 4,
            // which wraps to 0 and takes mSec to 9.
            if (mMSec > 3) {
                // advance to the next second.
                mMSec = 0;
                mSec--;
            }
            
            if (!self.isShowing()) {
                // stop the thread if rematch dialog is dismissed.
                break;
            } else if (mSec <= 0) {
                // Time out on the UI thread, so it cannot overlap with an OK or Cancel tap.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check is repeated on the handler's thread because the dialog may
                        // have closed after the post. rematchCancel runs only when this task is
                        // the one that dismisses the dialog.
                        if (self.isShowing()) {
                            self.dismiss();
                            GarbevanController.getInstance().rematchCancel();
                        }
                    }
                });
                
                break;
            }
        }
    }
    
    public void start() {
        // A no-argument Handler binds to the calling thread's Looper, so start must be called on a
        // thread that has one, such as the UI thread. Updates and the time-out run there.
        handler = new Handler();
        new Thread(this).start();
    }

}
