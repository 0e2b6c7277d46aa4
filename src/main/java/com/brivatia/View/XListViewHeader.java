/*
 * A pull-to-refresh list header that stacks a strip of arrow, spinner and hint text above a block
 * showing the signed-in user's avatar and name. The owner drives the strip's height through
 * setVisibleHeight and its look through setState, which moves between normal, ready and
 * refreshing. The arrow turns to -180° on entering ready, turns back when returning to normal from
 * ready, and is swapped for a spinner while refreshing. The avatar URL and name are read from
 * SharedPreferences when the view is built and again whenever displayImage is called.
 */
package com.brivatia.View;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivatia.lazyload.cache.ImageLoader;
import com.example.brivatia.R;

public class XListViewHeader extends LinearLayout {
    private LinearLayout mContainer;
    private ImageView mArrowImageView;
    private ProgressBar mProgressBar;
    private TextView mHintTextView;
    /**
     * Starts at normal, so an initial setState(STATE_NORMAL) changes nothing.
     */
    private int mState = STATE_NORMAL;
    private FrameLayout Flayout;
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;
    
    /**
     * Rotation time in milliseconds for both arrow turns.
     */
    private final int ROTATE_ANIM_DURATION = 180;
    
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;
    String TAG="XListViewHeader";
    CircleImageView userImage;
    TextView NameText;
    Context context;
    ImageView HeaderImage;
    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }
    
    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    private void initView(Context context) {
    	this.context=context;
        // The arrow container starts at height 0, so it stays hidden until setVisibleHeight grows
        // it.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
    	// Inflated without a parent, so the zero-height params passed to addView decide the
    	// strip's size.
    	mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
    	 Flayout= (FrameLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_headerimage, null);
    	 userImage=(CircleImageView) Flayout.findViewById(R.id.xlistuserlog);
    	 NameText=(TextView) Flayout.findViewById(R.id.xlistheader_name);
    	 LinearLayout Layout=new LinearLayout(context);
    	 Layout.setOrientation(LinearLayout.VERTICAL);
         Layout.addView(mContainer,lp);
         Layout.addView(Flayout);
         addView(Layout);
        setGravity(Gravity.BOTTOM);
        // Found through this view because the inflated strip has already been added beneath it.
        mArrowImageView = (ImageView)findViewById(R.id.xlistview_header_arrow);
        mHintTextView = (TextView)findViewById(R.id.xlistview_header_hint_textview);
        mProgressBar = (ProgressBar)findViewById(R.id.xlistview_header_progressbar);
        
        // Both turns pivot on the arrow's centre; fillAfter keeps the final angle after each run
        // ends.
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
        		RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
        		RotateAnimation.RELATIVE_TO_SELF,0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
        		RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
        		RotateAnimation.RELATIVE_TO_SELF,0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
        displayImage();
    }

    public void displayImage(){

        ImageLoader mImageLoader=new ImageLoader(context);
        SharedPreferences mySharedPreferences=context.getSharedPreferences
                ("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
        String ImageUrl=mySharedPreferences.getString("USERIMG","null");
        // The default "null" marks a missing URL; a missing or empty URL leaves the avatar as it
        // is.
        if(!ImageUrl.equals("null")&&!ImageUrl.equals("")){
            mImageLoader.DisplayImage(ImageUrl,userImage,false);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing name shows a single space.
        String txtname=prefs.getString("fuck", " ");
        NameText.setText(txtname);
    }

    public void setState(int state) {
        // Repeating the current state returns early, so repeated calls during a drag don't restart
        // the arrow's animation.
        if (state == mState) return ;
        
        if (state == STATE_REFRESHING) {    // 显示进度
        	mArrowImageView.clearAnimation();
            mArrowImageView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {    // 显示箭头图片
            mArrowImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        
        switch(state){
        case STATE_NORMAL:
            // The arrow turns back only when coming from ready; coming from refreshing it just
            // resets.
            if (mState == STATE_READY) {
            	mArrowImageView.startAnimation(mRotateDownAnim);
            }
            if (mState == STATE_REFRESHING) {
            	mArrowImageView.clearAnimation();
            }
            mHintTextView.setText(R.string.xlistview_header_hint_normal);
            break;
        case STATE_READY:
            if (mState != STATE_READY) {
            	mArrowImageView.clearAnimation();
            	mArrowImageView.startAnimation(mRotateUpAnim);
            	mHintTextView.setText(R.string.xlistview_header_hint_ready);
            }
            break;
        case STATE_REFRESHING:
            mHintTextView.setText(R.string.xlistview_header_hint_loading);
            break;
            default:
        }
        
        mState = state;
    }
    
    public void setVisibleHeight(int height) {
        // Negative heights are clamped, e.g. -20 becomes 0, which hides the strip.
        if (height < 0) height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }
    
    /**
     * Returns the last laid-out height, which can lag behind setVisibleHeight until the next
     * layout pass.
     */
    public int getVisibleHeight() {
        return mContainer.getHeight();
    }
}
