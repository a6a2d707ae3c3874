package com.garbevan.api.networklmpl.udp;

import com.garbevan.User;

import java.util.List;

/**
 * Hears the rematch negotiation of a game session.
 */
public interface RematchListener {
	public void onLeaveUser(User user);
	
	public void onDecidedRematchResult(List members);
	
	public void onUpdateJoinedUsers(List members);
	
	public void onUnlock();
	
	public void onRematchStart();
	
	public void onShowRematchDialog();
}
