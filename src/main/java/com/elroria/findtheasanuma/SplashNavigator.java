/*
 * When run, opens MainActivity from the splash activity and finishes the splash, so Back does not
 * return to it.
 */
package com.elroria.findtheasanuma;

import android.content.Intent;

class SplashNavigator implements Runnable {
	
	final SplashActivity activity;
	
	SplashNavigator(SplashActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public void run() {	// スレッドに登録する処理を記入
        Intent intent = null;	// インテントのインスタンス生成
        intent = new Intent(activity.getApplication(), MainActivity.class);	// 次に起動するクラスを指定
        activity.startActivity(intent);	// アクティビティの起動
        activity.finish();	// 自身を終了する
	}
}
