/*
 * Base for dashboard screens that unwinds a stack of dashboard activities through result codes.
 * backToHomeDashboard and dismissDashboard finish with FINISH_HOME or FINISH_DISMISS. When a child
 * returns one of those codes, onActivityResult repeats the same action, so each parent dashboard
 * closes in turn. AchievementIconPostTask runs only for the dismissal that starts the chain, not
 * for the relayed ones. A failed start shows an OK alert whose button gets a
 * DismissDashboardListener.
 */
package com.garbevan.ui;

import android.content.Intent;

import com.garbevan.Config;
import com.garbevan.GarbevanActivity;
import com.garbevan.R;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.parts.GarbevanAlertDialog;

public abstract class BaseDashboardActivity extends GarbevanActivity {

    /**
     * FINISH_NORMAL equals Activity.RESULT_CANCELED (0), so a child closed without a result falls
     * into the default branch and is not relayed.
     */
    protected static final int FINISH_NORMAL = 0;
    protected static final int FINISH_HOME = 1;
    protected static final int FINISH_DISMISS = 2;

    /**
     * ダッシュボードを終了する
     */
    private void dismissDashboard(boolean fromResult) {
        PNLog.d(LogFilter.DASHBOARD, "Start. " + fromResult);

        setResult(FINISH_DISMISS);
        finish();

        // fromResult is true when relaying a child's FINISH_DISMISS, which keeps the task to one
        // run per chain.
        if (!fromResult) {
            AchievementIconPostTask.getInstance().execute();
        }
    }

    /**
     * ホームへ戻る。ダッシュボードを終了する
     */
    public void backToHomeDashboard() {
        PNLog.d(LogFilter.DASHBOARD, "Start");

        setResult(FINISH_HOME);
        finish();
    }
    
    /**
     * ダッシュボードを閉じて、ゲーム画面へ戻る。
     */
    public void dismissDashboard() {
        dismissDashboard(false);
    }


    @Override
    protected Config getGameConfig() {
        // Dashboard screens supply no game config.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PNLog.i(LogFilter.DASHBOARD, "onActivityResult:" + resultCode);

        switch (resultCode) {
            case FINISH_HOME: {
                backToHomeDashboard();
                break;
            }
            case FINISH_DISMISS: {
                dismissDashboard(true);
                break;
            }
            default:
        }

        // Reached for every result, relayed or not, so the superclass still sees each one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onGarbevanStartFailed() {
        super.onGarbevanStartFailed();

        GarbevanAlertDialog dialog = new GarbevanAlertDialog(this, getString(R.string.PN_UI_Connection_Fail), getString(R.string.PN_UI_SERVERERROR_invalid_api_method_message),
                GarbevanAlertDialog.ALERT_TYPE_OK);
        dialog.getOkButton().setOnClickListener(new DismissDashboardListener(this));
        dialog.show();
    }
}
