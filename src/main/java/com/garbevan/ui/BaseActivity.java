/*
 * Base for SDK screens that share a reference-counted progress dialog, result codes that unwind a
 * stack of these activities, and a content frame. showProgress raises a counter and shows the
 * single dialog only on the first call. closeProgress lowers it and dismisses the dialog at zero,
 * so the two calls must be paired. onPause resets the count to zero. A child that returns
 * RESULT_EXIT or RESULT_DASHBOARD makes this activity finish with the same code, so the whole
 * chain closes in turn.
 */
package com.garbevan.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.garbevan.GarbevanActivity;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCore;
import com.garbevan.GarbevanError;

public abstract class BaseActivity extends GarbevanActivity {

    /**
     * Set by finishToGame and relayed by onActivityResult in every parent that extends this class.
     */
    public static final int RESULT_EXIT = 1;

    /**
     * Set by finishToDashboard and relayed the same way as RESULT_EXIT.
     */
    public static final int RESULT_DASHBOARD = 2;

    protected View footerView;
    
    protected ProgressDialog mDialog;

    private ImageButton mDismissButton;

    private FrameLayout mGarbevanContentView;

    private ImageButton mSearchButton;
    
    /**
     * Number of showProgress calls not yet matched by closeProgress; the dialog is only shown on
     * the step from 0 to 1.
     */
    private int progressCount;

    protected void closeAllProgress() {
        // Drops every outstanding level at once, e.g. a count of 3 goes straight to 0 with one
        // dismiss.
        if (progressCount > 0) {
            progressCount = 0;
            mDialog.dismiss();
        }
    }

    protected void closeProgress() {
        // Extra closes at zero are ignored, so the count never goes negative. Two shows then two
        // closes go 2→1 (dialog stays) and 1→0 (dismissed).
        if (progressCount != 0) {
            progressCount--;

            if (0 == progressCount) {
                mDialog.dismiss();
            }
        }
    }

    protected void disableMenu() {

    }

    protected void finishToDashboard() {
        setResult(RESULT_DASHBOARD);
        finish();
    }

    protected void finishToGame() {
        setResult(RESULT_EXIT);
        finish();
    }
    
    protected FrameLayout getGarbevanContentView() {
        return mGarbevanContentView;
    }

    protected GarbevanController getGarbevanNet() {
        return garbevan;
    }

    protected ImageButton getSearchButton() {
        return mSearchButton;
    }

    protected boolean isShowProgress() {
        return progressCount > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child finished with one of these codes, so this activity passes the same code up and
        // finishes too. Any other code goes to the superclass.
        switch (resultCode) {
            case RESULT_EXIT:
            case RESULT_DASHBOARD: {
                setResult(resultCode);
                finish();
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per activity and reused by every showProgress call.
        mDialog = new ProgressDialog(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closing on pause resets the counter, so closeProgress calls that arrive after resume
        // become no-ops.
        if (isShowProgress()) {
            closeAllProgress();
        }
    }
    
    @Override
    public void onRestart() {
        super.onRestart();
        GarbevanCore.getInstance().sessionVerify();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void openErrorView() {
        closeProgress();
    }

    protected boolean openErrorView(GarbevanError error) {
        boolean isPostRequsest = false;
        // Returns true, after closing one progress level through openErrorView(), when the code is
        // "unknown" or the title or message resource is -1. Otherwise it returns false and does
        // nothing.
        if (error.code.equals("unknown") || error.getErrorMessage() == -1
                || error.getErrorTitle() == -1) {
            openErrorView();

            isPostRequsest = true;
        }

        return isPostRequsest;
    }

    protected void setGarbevanContent(int resId) {
        setGarbevanContent(View.inflate(this, resId, null));
    }

    protected void setGarbevanContent(View contentView) {

        // Any earlier content is removed first, and the new view fills the frame.
        getGarbevanContentView().removeAllViews();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        getGarbevanContentView().addView(contentView, params);

    }

    protected void showProgress(int resId) {
        showProgress(resId, false);
    }
    protected void showProgress(int resId, boolean cancelAble) {
        showProgress(getString(resId), cancelAble);
    }

    protected void showProgress(String message, boolean cancelAble) {
        // Post-increment compares the old value, so only the call that lifts the count from 0 to 1
        // shows the dialog. The count rises even when the activity is finishing or show fails, so
        // a matching closeProgress is still needed.
        if (progressCount++ == 0) {
            // 終了中のアクティビティではダイアログを表示しない
            if (!isFinishing()) {
                try {
                    mDialog.setCancelable(cancelAble);
                    mDialog.setMessage(message);
                    mDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void showSearchButton() {
        getSearchButton().setVisibility(View.VISIBLE);
    }

}
