package com.garbevan;

import com.garbevan.api.networklmpl.http.models.MembershipModel;

/**
 * A member of a room as the server lists it: the user, known by the public session id, and the
 * address the user's peer is reached at.
 */
public class Membership {
	private User user;
	private String ip;

	/**
	 * Built the way Room.addMembershipFromModel builds a peer; a missing user model leaves the
	 * user with the public session id only.
	 */
	public Membership(MembershipModel model) {
		user = new User();
		user.setPublicSessionId(model.id);
		if (model.user != null) user.updateFieldsFromUserModel(model.user);
		ip = model.ip;
	}

	public User getUser() {
		return user;
	}
	public String getIp() {
		return ip;
	}
}
