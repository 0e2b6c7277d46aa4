/*
 * Comments live only in this process's static store, lost on exit and unseen by other devices,
 * unlike the real service, which keeps them on its servers.
 */
package cn.sharesdk.socialization;

import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;

// Stand-in for the ShareSDK comment service: comments kept in memory per topic id, written by the custom
// platform's user once it is authorized, else by a guest.
public class Socialization {
	private static final HashMap<String, ArrayList<Comment>> store = new HashMap<String, ArrayList<Comment>>();
	private static SocializationCustomPlatform custom;
	private static CommentListener listener;

	public void setCustomPlatform(SocializationCustomPlatform platform) {
		custom = platform;
		ShareSDK.registerPlatform(platform);
	}

	public static void setCommentListener(CommentListener l) {
		listener = l;
	}

	public ArrayList<Comment> getCommentList(String topic) {
		ArrayList<Comment> list = new ArrayList<Comment>();
		synchronized (store) {
			ArrayList<Comment> all = store.get(topic);
			for (int i = 0; all != null && i < all.size(); i++) {
				list.add(new Comment(i, null, null));
			}
		}
		return list;
	}

	public void getCommentDetails(String topic, ArrayList<Comment> comments) {
		synchronized (store) {
			ArrayList<Comment> all = store.get(topic);
			for (Comment c : comments) {
				Comment s = all.get(c.id);
				c.nickName = s.nickName;
				c.content = s.content;
			}
		}
	}

	static void post(String topic, String text) {
		SocializationCustomPlatform p = custom;
		Comment c = new Comment(0, p != null && p.user != null ? p.user.userNickname : "Guest", text);
		synchronized (store) {
			ArrayList<Comment> all = store.get(topic);
			if (all == null) {
				store.put(topic, all = new ArrayList<Comment>());
			}
			c.id = all.size();
			all.add(c);
		}
		if (listener != null) {
			listener.onSuccess(c);
		}
	}
}
