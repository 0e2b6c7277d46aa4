/*
 * Builds a dialog with no title bar whose whole layout is made in code. The layout is a rounded
 * vertical panel holding an icon-and-title row, a divider, a message, a frame for a custom view
 * and a row of two equal-width buttons. Each setter changes one of these views and returns this,
 * so calls can be chained before show. The icon, message and buttons start as GONE and appear only
 * when their setter gets content, while the title, divider and custom frame are always laid out.
 * show displays the dialog first and then, if an effect was chosen, animates the panel for
 * mDuration milliseconds (700 unless withDuration changes it).
 */
package com.brivatia.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.niftydialogeffects.util.Effectstype;

/**
 * A dialog with icon, title, divider, message, custom view and two buttons, built by chained calls
 * and shown with an Effectstype animation; parts never set stay hidden.
 */
public class NiftyDialogBuilder extends Dialog {

	private final LinearLayout mContent;
	private final ImageView mIcon;
	private final TextView mTitle, mMessage;
	private final View mDivider;
	private final FrameLayout mCustom;
	private final Button mButton1, mButton2;
	private Effectstype mEffect;
	private int mDuration = 700;

	public NiftyDialogBuilder(Context context, int theme) {
		super(context, theme);
		// This must run before setContentView, because requestWindowFeature throws once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// density converts dp to pixels. On a density 2.0 screen, pad is 24 px and the minimum
		// panel width is 560 px.
		float dp = context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * dp);
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setMinimumWidth((int) (280 * dp));
		mContent.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xF02B323C);
		bg.setCornerRadius(6 * dp);
		mContent.setBackground(bg);

		LinearLayout top = new LinearLayout(context);
		top.setGravity(Gravity.CENTER_VERTICAL);
		mIcon = new ImageView(context);
		mIcon.setVisibility(View.GONE);
		mIcon.setPadding(0, 0, pad, 0);
		// The icon area is fixed at 44 by 32 dp, and its right padding of pad keeps it apart from
		// the title.
		top.addView(mIcon, new LinearLayout.LayoutParams((int) (44 * dp), (int) (32 * dp)));
		mTitle = text(top, 18);
		mContent.addView(top);

		mDivider = new View(context);
		// -1 is MATCH_PARENT. The height is one dp but never less than one pixel: at density 0.75
		// the int cast gives 0, and max raises it to 1.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, Math.max(1, (int) dp));
		lp.setMargins(0, pad, 0, pad);
		mContent.addView(mDivider, lp);
		// The message stays hidden until withMessage sets non-null text.
		mMessage = text(mContent, 16);
		mMessage.setVisibility(View.GONE);
		mCustom = new FrameLayout(context);
		mContent.addView(mCustom);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setPadding(0, pad, 0, 0);
		mButton1 = button(buttons);
		mButton2 = button(buttons);
		mContent.addView(buttons);
		setContentView(mContent);
	}

	private TextView text(LinearLayout parent, int size) {
		TextView t = new TextView(getContext());
		t.setTextSize(size);
		t.setTextColor(Color.WHITE);
		parent.addView(t);
		return t;
	}

	private Button button(LinearLayout row) {
		Button b = new Button(getContext());
		b.setVisibility(View.GONE);
		// Width 0, height -2 (WRAP_CONTENT) and weight 1 give each visible button an equal share
		// of the row. A GONE button takes no share, so a single button fills the whole row.
		row.addView(b, new LinearLayout.LayoutParams(0, -2, 1));
		return b;
	}

	public NiftyDialogBuilder withTitle(CharSequence title) {
		mTitle.setText(title);
		return this;
	}

	public NiftyDialogBuilder withTitleColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it can't parse, such as
		// one with no leading '#' or an unknown colour name.
		mTitle.setTextColor(Color.parseColor(color));
		return this;
	}

	public NiftyDialogBuilder withDividerColor(String color) {
		mDivider.setBackgroundColor(Color.parseColor(color));
		return this;
	}

	public NiftyDialogBuilder withMessage(CharSequence msg) {
		mMessage.setText(msg);
		// A null message hides the view again, while an empty string leaves it visible.
		mMessage.setVisibility(msg == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withMessageColor(String color) {
		mMessage.setTextColor(Color.parseColor(color));
		return this;
	}

	public NiftyDialogBuilder withIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		mIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public NiftyDialogBuilder isCancelable(boolean cancelable) {
		setCancelable(cancelable);
		return this;
	}

	public NiftyDialogBuilder withDuration(int duration) {
		mDuration = duration;
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype type) {
		mEffect = type;
		return this;
	}

	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		mButton1.setText(text);
		// Setting the text always shows the button, even when the text is null or empty. No method
		// hides it again.
		mButton1.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withButton2Text(CharSequence text) {
		mButton2.setText(text);
		mButton2.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		mButton1.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
		mButton2.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setCustomView(View view, Context context) {
		// Any earlier custom view is removed first, so the frame holds at most one.
		mCustom.removeAllViews();
		mCustom.addView(view);
		return this;
	}

	public NiftyDialogBuilder setCustomView(int layout, Context context) {
		mCustom.removeAllViews();
		// inflate attaches the layout's root directly to mCustom.
		View.inflate(context, layout, mCustom);
		return this;
	}

	@Override
	public void show() {
		// super.show runs first so the panel is attached before its animation starts. With no
		// effect set, the dialog simply appears.
		super.show();
		if (mEffect != null)
			mEffect.start(mContent, mDuration);
	}
}
