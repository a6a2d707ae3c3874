/*
 * Plays the result activity's soundIds[1] whenever the SoundPool reports a load, whatever the
 * sample id or status.
 */
package com.elroria.findtheasanuma;

import android.media.SoundPool;

class ResultSoundListener implements SoundPool.OnLoadCompleteListener {
	
	final ResultActivity activity;
	
	ResultSoundListener(ResultActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public void onLoadComplete(SoundPool pool, int sampleId, int status) {
		activity.soundPool.play( activity.soundIds[1], 1, 1, 1, 0, 1);
	}
	
}
