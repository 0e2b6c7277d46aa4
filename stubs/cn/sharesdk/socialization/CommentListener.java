package cn.sharesdk.socialization;

// Stand-in for the ShareSDK comment service: told when a comment is posted.
public interface CommentListener {
	void onSuccess(Comment comment);

	void onFail(Comment comment);

	void onError(Throwable t);
}
