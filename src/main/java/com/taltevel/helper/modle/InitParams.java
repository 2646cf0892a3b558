/*
 * Wraps a game id that lives in the static User.gameId, not in the instance, so every InitParams
 * reads and writes one shared value. A null or empty id is ignored, leaving the previous value in
 * place.
 */
package com.taltevel.helper.modle;

import android.text.TextUtils;

import com.taltevel.helper.utils.User;

public class InitParams {

	public InitParams(){
	}
	
	public InitParams(String gameId){
        if (!TextUtils.isEmpty(gameId)) {
        	User.gameId = gameId;
        }
	}
	
	public String getGameId() {
		return User.gameId;
	}
	public void setGameId(String gameId) {
        if (!TextUtils.isEmpty(gameId)) {
        	User.gameId = gameId;
        }
	}
	
	@Override
	public String toString() {
		return "InitParam [gameId=" + User.gameId + "]";
	}
	
	
}
