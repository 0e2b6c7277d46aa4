package cn.sharesdk.socialization;

import android.content.Context;

// Stand-in for the ShareSDK comment service: one comment on a topic; a listed comment has only its id until
// Socialization.getCommentDetails fills it.
public class Comment {
	int id;
	String nickName, content;

	Comment(int id, String nickName, String content) {
		this.id = id;
		this.nickName = nickName;
		this.content = content;
	}

	public String getContent(Context context) {
		return content;
	}

	public String getNickName(Context context) {
		return nickName;
	}
}
