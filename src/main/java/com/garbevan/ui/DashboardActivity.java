/*
 * Hosts the dashboard web view and wires it to the controller and the SDK listeners. On a fresh
 * start it loads the requested URI. If resources need updating, it first opens the update activity
 * and, on return, clears the cache and loads the returned stack URI or the home page. Native
 * requests launch activities through startActivityForResult(Intent, NativeRequest), and the one
 * pending request receives the result. onResume registers listeners and makes this the base
 * dashboard; onStop removes the TCP listener and clears that reference.
 */
package com.garbevan.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.Global;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCore;
import com.garbevan.R;
import com.garbevan.User;
import com.garbevan.api.util.StringUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.parts.DashboardView;

public class DashboardActivity extends BaseDashboardActivity {

    public static final String INTENT_EXTRA_HIDE_HEADER = "com.garbevan.Dashboard.hideHeader";
    public static final String INTENT_EXTRA_OPEN_URI = "com.garbevan.Garbevan.url";
    
    /**
     * Holds at most one pending request. A second launch before a result replaces the first, and
     * it is cleared once a controller-launched result arrives.
     */
    NativeRequest callbackRequest;

    /**
     * Request codes that onActivityResult uses to tell native-request results from update-activity
     * results.
     */
    protected static final int REQUEST_CODE_START_ACTIVITY_BY_CONTROLLER = 0;
    protected static final int REQUEST_CODE_OPEN_UPDATE_ACTIVITY = 1;
    
    DashboardView dashboard;

    TextView nameLabel;

    private Bitmap background;

    /**
     * Alpha on the 0–255 scale: 255 is fully opaque, and 50 is about 20%.
     */
    private final int SET_ALPHA_OPACITY = 255;
    private final int SET_ALPHA_TRANSLUCENT = 50;
    
    AlertDialog.Builder alertOfUnknownHostException;
    
    private boolean isExtractionOnly() {
        boolean isConnected = garbevan.isConnectedToNetwork();
        boolean hasActiveSession = GarbevanCore.getInstance().hasActiveSession();
        // True unless the device is both connected and holding an active session; e.g. connected
        // without a session gives true.
        return !(isConnected && hasActiveSession);
    }
    
    private void setAlertOfUnknownHostException() {
        // Only builds the dialog without showing it; its OK button gets a FinishOnClickListener.
        alertOfUnknownHostException = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.PN_UI_Connection_Fail))
                .setMessage("UnknownHostException")
                .setCancelable(false)
                .setPositiveButton("OK", new FinishOnClickListener(this));
    }
    
    private void setDismissButtonAlpha(int opacity) {
        ImageView dismissButton = (ImageView) findViewById(R.id.DismissButton);
        // The null check skips the change when the button is absent from the layout.
        if (dismissButton != null) dismissButton.setAlpha(opacity);
    }
    
    /**
     * ヘッダのボタンアルファ値をページのURLに応じて設定する。
     * ステータス"CLOSE","HOME"が押下可能なら不透明に、そうでなければ半透明に設定する
     */
    final void setHeaderButtonsAlpha() {

        String url = dashboard.getUrl();
        
        GarbevanController controller = GarbevanController.getInstance();
        if (controller != null) {
            // Button rules come from the page cache. When the current URL has no cache entry yet,
            // a HeaderAlphaUpdater is posted 500 ms later on the calling thread's looper instead
            // of setting any alpha.
            if (Global.getPageCache(url) != null) {
                if (Global.checkCanUseButtons(Global.Buttons.HOME, url)) {
                    setHomeButtonAlpha(SET_ALPHA_OPACITY);
                } else {
                    setHomeButtonAlpha(SET_ALPHA_TRANSLUCENT);
                }
                if (Global.checkCanUseButtons(Global.Buttons.CLOSE, url)) {
                    setDismissButtonAlpha(SET_ALPHA_OPACITY);
                } else {
                    setDismissButtonAlpha(SET_ALPHA_TRANSLUCENT);
                }
            } else {
                Handler handler = new Handler();
                handler.postDelayed(new HeaderAlphaUpdater(this), 500L);
            }
        } else {
            PNLog.w(LogFilter.DASHBOARD, "setHeaderButtonsAlpha. GarbevanController is null");
        }
    }
    

    private void setHomeButtonAlpha(int opacity) {
        ImageView homeButton = (ImageView) findViewById(R.id.HomeButton);
        if (homeButton != null) homeButton.setAlpha(opacity);
    }
    
    private void startUIUpdateAcitivty(String uri) {
        // The update activity class comes from the dashboard view. The extras tell it which URI to
        // return and whether to only extract resources.
        Intent intent = new Intent(dashboard.getContext(), dashboard.getUpdateDashboardActivity());
        intent.putExtra("com.garbevan.ui.parts.DashboardView.stack_uri", uri);
        intent.putExtra("com.garbevan.ui.parts.DashboardView.extract_only", isExtractionOnly());
        PNLog.i(LogFilter.DASHBOARD, "Dashboard must start UI update activity. " + intent.toString() + ". stack_uri is " + uri + ". extract_only  is " + isExtractionOnly());
        // The result returns under REQUEST_CODE_OPEN_UPDATE_ACTIVITY and is handled in
        // onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_OPEN_UPDATE_ACTIVITY);
    }

    @Override
    public void dismissDashboard() {
        // Unlike the base version, this only finishes: it sets no FINISH_DISMISS result and runs
        // no AchievementIconPostTask.
        finish();
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Step01. ネイティブリクエストを扱う
        if (requestCode == REQUEST_CODE_START_ACTIVITY_BY_CONTROLLER) {
            // GarbevanControllerから始動されたアクティビティの場合、結果をリクエストへ渡す
            if (callbackRequest != null) {
                // Only the returned Intent is passed on, not the result code.
                callbackRequest.onActivityResult(data);
            }
            // Cleared even when it was null, so a later result cannot reach an old request.
            callbackRequest = null;
        } else {
            // Step02. UI更新、Facebook連携などのイベントを扱う

            // アップデートダウンロード画面からの復帰
            if (requestCode == REQUEST_CODE_OPEN_UPDATE_ACTIVITY) {
                // キャッシュはこの時点でクリアされる。
                dashboard.clearCache(true);
                // A missing Intent or a missing stack URI both fall back to the home page.
                if (data != null) {
                    String uri = data.getStringExtra("com.garbevan.ui.UpdateDashboardActivity.stack_uri");
                    if (uri != null) {
                        PNLog.i(LogFilter.DASHBOARD, "DashboardActivity starts to load stack URI. " + uri);
                        dashboard.loadUrl(uri);
                    }
                    else {
                        // ホームDashboardにページ遷移する
                        dashboard.loadHome();
                    }
                }
                else {
                    // ホームDashboardにページ遷移する
                    dashboard.loadHome();
                }
            }
    
            // Every result outside the native-request branch, including the update activity's,
            // passes through the Facebook manager and then the superclass. Only this branch relays
            // FINISH_HOME and FINISH_DISMISS.
            GarbevanController.getInstance().getFacebookManager().onFacebookAuthorize(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate( savedInstanceState);
        // The layout must contain each id looked up below.
        setContentView(R.layout.pn_dashboard);

        nameLabel = (TextView) findViewById(R.id.TextView01);
        nameLabel.setText("");

        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.Dashboard_LinearLayout02);

        // ゲーム側からのオプション指定でヘッダを非表示に設定している場合、ヘッダ部分を外す
        if (getIntent().getBooleanExtra(INTENT_EXTRA_HIDE_HEADER, false)) {

            LinearLayout parentLayout = (LinearLayout) findViewById(R.id.LinearLayout01);
            
            // The header is removed from its parent before the web view is looked up, and the
            // parent is then set as content again.
            parentLayout.removeView(headerLayout);

            setContentView(parentLayout);
        }
        
        dashboard = (DashboardView) findViewById(R.id.WebView01);
        
        if (garbevan != null) {
            dashboard.setGarbevan(garbevan);
            dashboard.setHomeDashboardUrl(garbevan.getWebUiResourceUpdateManager().getHomeScreenUrl());
            // Keyed "DashboardActivity"; onResume adds under the same key and onStop deletes it.
            garbevan.getConnectionStatusManager().addTCPStatusListener("DashboardActivity", new ConnectionStatusListener(this));
        }

        // A fresh start loads content. A recreated activity instead restores web view state, the
        // label and the background from the Bundle.
        if (savedInstanceState == null) {
            if (garbevan != null) {
                // "GARBEVAN" is shown when no user is logged in; otherwise the name is truncated
                // with a limit of 15.
                nameLabel.setText(garbevan.getCurrentUser() == null ? "GARBEVAN" : StringUtil.truncateString(garbevan.getCurrentUser().getUsername(), 15));
                dashboard.setTitleText(garbevan.getConfig().mGameTitle);

                String uri = getIntent().getStringExtra(INTENT_EXTRA_OPEN_URI);
                // When an update is needed, the URI goes to the update activity as stack_uri and
                // is loaded after it returns.
                if (garbevan.getWebUiResourceUpdateManager().hasNeededUIUpdate()) {
                    startUIUpdateAcitivty(uri);
                }
                else {
                    dashboard.loadUrl(uri);
                }
            }
        } else {
            // The key "nameLavel" must match the one written in onSaveInstanceState.
            nameLabel.setText(savedInstanceState.getCharSequence("nameLavel"));
            dashboard.restoreState(savedInstanceState);
            
            // The field is set only here. onSaveInstanceState saves it only when non-null, so the
            // bitmap applied in onResume is not part of saved state.
            background = savedInstanceState.getParcelable("background");
            if (background != null) {
                dashboard.setBackgroundDrawable(new BitmapDrawable(getResources(), background));                
            }
        }

        // No native request is pending right after creation.
        callbackRequest = null;

        // ネイティブ対応用リクエストコントローラ
        dashboard.setNativeRequestController(new DashboardRequestController(this));
        // ページ遷移の通知を受け取る
        dashboard.registerDashboardViewListener(DashboardActivity.class.getName(), new DashboardPageListener(this));
    }

    /**
     * ×ボタン押下
     */
    public void onDismissClick(View v) {
        PNLog.i(LogFilter.DASHBOARD, "onDismissClicked");

        // Taps are ignored when the current page's rule forbids CLOSE, the same rule that makes
        // the button translucent.
        if (Global.checkCanUseButtons(Global.Buttons.CLOSE, dashboard.getUrl()) == false) return;
        
        dismissDashboard();
    }

    @Override
    public void onException(Exception e) {
        PNLog.w(LogFilter.APPLICATION, "Get Exception");
        String causeMessage = null;
        if (e != null && e.getCause() != null) {
            causeMessage = e.getCause().toString();
            PNLog.w(LogFilter.APPLICATION, causeMessage);
            if (causeMessage.contains("UnknownHostException")) {
                causeMessage.contains("garbevan.com");
            }
        }
    }

    @Override
    public void onGameUpdateCatched(String updateUrl) {
        
    }

    /**
     * ホームボタン押下
     */
    public void onHomeClick(View v) {
        PNLog.i(LogFilter.DASHBOARD, "onHomeClicked");

        if (Global.checkCanUseButtons(Global.Buttons.HOME, dashboard.getUrl()) == false) return;
        
        dashboard.loadHome();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	// 戻るキーが押下され、ダッシュボード内で戻れる場合は前のページへ戻る
        if (keyCode == KeyEvent.KEYCODE_BACK && dashboard.goBack()) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLogIn() {

    }

    @Override
    public void onLogOut() {

    }

    /**
     * リロード像押下
     */
    public void onReloadClick(View v) {
        dashboard.reload();
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (garbevan != null) {
            // Fetched on every resume so a background changed by an update is applied.
            Bitmap bitmap = garbevan.getWebUiResourceUpdateManager().getBackgroundBitmap();
            garbevan.getConnectionStatusManager().addTCPStatusListener("DashboardActivity", new ConnectionStatusListener(this));
            // Registered under the simple class name, i.e. "DashboardActivity".
            GarbevanCore.getInstance().registerGarbevanCoreListener(this.getClass().getSimpleName(), new GarbevanSessionListener(this));
            if (bitmap == null) {
                // 主処理に影響ないので落とし込みはしない。
                PNLog.e(LogFilter.DASHBOARD, "Bitmap is null");
            } else {
                dashboard.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }
    
            // Registers this as the base dashboard; onStop clears it only while it is still this
            // activity.
            garbevan.setBaseDashboard(this);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        dashboard.saveState(outState);
        outState.putCharSequence("nameLavel", nameLabel.getText());
        if (background != null) {
            outState.putParcelable("background", background);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (garbevan != null) {
            garbevan.getConnectionStatusManager().deleteTCPStatusListener("DashboardActivity");
        }

        // ダッシュボードを閉じた時にデリゲートは解除しとく
        if (GarbevanController.getInstance().getBaseDashboard() == this) {
            GarbevanController.getInstance().setBaseDashboard(null);
        }
    }

    @Override
    public void onSwitchUser(User user) {

    }

    @Override
    public void onUserUpdate() {
        final Handler handler = new Handler();
        // NameLabelUpdater is posted to the looper of the thread calling onUserUpdate instead of
        // running inline.
        handler.post(new NameLabelUpdater(this));
    }

    // コールバックするリクエストをメンバとして持っておく
    public void startActivityForResult(Intent intent, NativeRequest nativeRequest) {
        // Stored before launch so that onActivityResult can hand the result to it under
        // REQUEST_CODE_START_ACTIVITY_BY_CONTROLLER.
        callbackRequest = nativeRequest;
        startActivityForResult(intent, REQUEST_CODE_START_ACTIVITY_BY_CONTROLLER);
    }
}
