/*
 * Reuses QuickStartTask's JSON POST and parsing, changing only the request object and the path.
 */
package api.request;

import java.net.InetSocketAddress;

import jp.calvavo.thebcm.data.GroupMemberLoginRequest;

/**
 * Logs a group member in with the one-time id (GroupMemberLoginRequest as JSON, no login) and
 * returns the QuickStartResult with its result code and, on success, the mobile token.
 */
public class GroupMemberLoginTask extends QuickStartTask {

	public GroupMemberLoginTask(InetSocketAddress address, String appVersion,
			GroupMemberLoginRequest request) {
		// Uses the protected constructor, which accepts any object as the JSON body.
		super(address, appVersion, request, "/service/group_member_login/");
	}
}
