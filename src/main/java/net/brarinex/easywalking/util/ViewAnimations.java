/*
 * Animates Views: a 500 ms scale or rotation, a shift relative to the current translation, and a
 * slide across the parent. slideIn stores the last finished direction in the static isShown flag,
 * which is set only when an animation ends. A request to hide is ignored unless that flag says the
 * view is shown.
 */
package net.brarinex.easywalking.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import net.brarinex.easywalking.R;

public class ViewAnimations
{

	//功能：view的缩放动画
	public static void scaleView(final View view,float start,float end){
    	ObjectAnimator animator1 =  ObjectAnimator.ofFloat(view, "scaleX", start,end);
    	ObjectAnimator animator2 = ObjectAnimator.ofFloat(view,"scaleY",start,end);
    	AnimatorSet animatorSet = new AnimatorSet();
    	animatorSet.play(animator1).with(animator2);
    	animatorSet.setDuration(500);
    	animatorSet.start();
    }
    
    /*
     * 功能：view的旋转动画
     */
    public static void rotateView(final View view,float start,float end){
    	ObjectAnimator animator =  ObjectAnimator.ofFloat(view, "rotation", start,end);
    	animator.setDuration(500);
    	animator.start();
    }
    
    /*
     * 功能：布局动画，移动当前布局的x和y坐标的移动
     */
	public static void translateView(View view,float startX,float endX){
    	// startX is added to the current horizontal translation and endX to the vertical one. No
    	// duration is set, so ObjectAnimator's default applies.
    	float transX = view.getTranslationX();
    	float transY = view.getTranslationY();
    	ObjectAnimator animator1 = ObjectAnimator.ofFloat(view,"translationX",transX,transX+startX);
    	ObjectAnimator animator2 = ObjectAnimator.ofFloat(view,"translationY",transY,transY+endX);
    	AnimatorSet animatorSet = new AnimatorSet();
    	animatorSet.play(animator1).with(animator2);
    	animatorSet.start();
    }

	public static boolean isShown = false;

	// 左右滑动 view，结束后按 parent 与 view 的宽度差调整 leftMargin
	public static void slideIn(final Context context,final View view, final View parent, final boolean isShown) {
		// Hiding is skipped when the flag already says hidden, while showing always runs.
		if (!isShown && !ViewAnimations.isShown) {
			return;
		}
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		TranslateAnimation animation = null;
		if (isShown) {
			animation = (TranslateAnimation) AnimationUtils.loadAnimation(context,R.anim.main_bottom_right);
		} else {
			animation = (TranslateAnimation) AnimationUtils.loadAnimation(context,R.anim.main_bottom_left);
		}
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A TranslateAnimation moves only the drawing, not the layout, so on end the
				// animation is cleared and leftMargin is shifted by the parent-to-view width
				// difference. For example, a parent of 1080 and a view of 200 move it 880 px. The
				// view must sit in a RelativeLayout for this cast to work.
				view.clearAnimation();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				if (isShown) {
					ViewAnimations.isShown = true;
					params.leftMargin += (parent.getWidth() - view.getWidth());
				} else {
					ViewAnimations.isShown = false;
					params.leftMargin -= (parent.getWidth() - view.getWidth());
				}
				view.setLayoutParams(params);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

}
