package cn.sharesdk.socialization;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.sharesdk.onekeyshare.OnekeyShare;

// Stand-in for the ShareSDK comment bar: back button, comment field, send and share buttons for one topic.
public class QuickCommentBar extends LinearLayout {
	private final Button back;
	private final EditText edit;
	private String topic;
	private OnekeyShare share;

	public QuickCommentBar(Context context) {
		this(context, null);
	}

	public QuickCommentBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		back = button("<");
		edit = new EditText(context);
		edit.setHint("Write a comment");
		addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		button("Send").setOnClickListener(v -> {
			String text = edit.getText().toString().trim();
			if (topic != null && text.length() > 0) {
				Socialization.post(topic, text);
				edit.setText("");
			}
		});
		button("Share").setOnClickListener(v -> {
			if (share != null) {
				share.show(getContext());
			}
		});
	}

	private Button button(String text) {
		Button b = new Button(getContext());
		b.setText(text);
		addView(b);
		return b;
	}

	// Comments go under the topic's id; its text, time and author describe it on the service's own pages.
	public void setTopic(String id, String content, String time, String author) {
		topic = id;
	}

	public View getBackButton() {
		return back;
	}

	public void setOnekeyShare(OnekeyShare oks) {
		share = oks;
	}
}
