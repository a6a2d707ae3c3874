/*
 * Defines the categories that every log call is tagged with, each holding a fixed on/off flag.
 * Every constant here is declared with false, so IsEnabled returns false for all of them. PNLog
 * reads the flag to decide whether debug and info messages are printed, and uses the constant's
 * name as the Android log tag.
 */
package com.garbevan.devel;

/**
 * ログ出力のフィルタ種別
 */
public enum LogFilter {
    
    APPLICATION(false),
    ACHIEVEMENT(false),
    ACTIVITY(false),
    BASE_DASHBOARD(false),
    DASHBOARD(false),
    DB(false),
    ITEM(false),
    STORE(false),
    LEADERBOARDS(false),
    SESSION(false),
    SPLASH(false),
    SOCIAL(false),

    FUNNEL(false),
    WEBUI_UPDATER(false),
    HTTP_REQUEST(false),
    HTTP_CACHE(false),
    HTTP_RESPONSE(false),
    JBJSON(false),
    NOTIFICATION(false),
    
    WEBUI_REQUEST(false),
    UI(false),
    DEVICE(false),
    MASTER(false),
    NATIVE(false),
    NATIVE_REQUEST(false),
    GARBEVAN_CONTROLLER(false),
    SESSION_CONTROLLER(false),
    TCP(false),
    UDP(false),
    UDP_BINARY(false),
    BLUETOOTH(false),
    GAME_SESSION(false),
    ROOM(false),
    NAT(false),
    HEARTBEAT(false),
    LOCAL_MATCH(false),
    NETWORK_MATCH(false),
    PAIRING(false),
    MATCHSYNC(false),
    RAW_NETWORK(false),
    JUNIT(false),
    NIB_LOADER(false),
    MODEL_PARSER(false),
    VIEWSTACK(false),

    UNITTEST(false),
    UNIMPORTANT(false),
    UNDEFINED(false),
    USERKEY_UTIL(false),
	// フィルタリング情報非指定に対面する可能性がある場合はこのMISCに対して指定する
    MISC(false);

    /**
     * Set only by the constructor and changed by no method here, so each constant keeps the value
     * given in its declaration.
     */
    private boolean isEnabled;

    /**
     * コンストラクタ
     * @param isEnabled ログ出力の有効可否
     */
    LogFilter(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /**
     * フィルタログの設定値を取得する
     * @return ログの設定値
     */
    public final boolean IsEnabled() {
        return isEnabled;
    }
}
