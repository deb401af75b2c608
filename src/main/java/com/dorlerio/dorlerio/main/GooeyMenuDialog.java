/*
 * Hosts a GooeyMenu and an image in a dialog that uses its own theme, and fades the image in while
 * the menu starts its animation. onCreate runs the first time show is called: it inflates the
 * layout, builds one reusable 250 ms alpha animator and hands the stored listener to the menu.
 * setOnMenuListener therefore has to be called before the first show. Later calls never reach a
 * menu that already exists. On each show, both animations start 10 ms later, and only if the menu
 * is not already in a show or hide animation.
 */
package com.dorlerio.dorlerio.main;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.custom.view.GooeyMenu;

/**
 * 弹出式对话框
 */
public class GooeyMenuDialog extends Dialog {

    public GooeyMenu menu;
    private ImageView txt;//气泡背景文字
    private ObjectAnimator animator;
    private GooeyMenu.GooeyMenuInterface onMenuListener;

    public GooeyMenuDialog(Context context) {
        super(context, R.style.GooeyMenuDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gooey_menu);

        txt = (ImageView) findViewById(R.id.gooey_txt);
        // One animator is built per dialog creation and restarted on every show; "Alpha" names the
        // view's alpha property, so the image goes from fully transparent to opaque.
        animator = ObjectAnimator.ofFloat(txt, "Alpha", 0f, 1f).setDuration(250);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The text becomes visible as the fade begins, so the whole 250 ms fade is seen.
                txt.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                txt.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        menu = (GooeyMenu) findViewById(R.id.gooey_menu);
        // The listener field is read only here, once per dialog creation.
        menu.setOnMenuListener(onMenuListener);
    }

    /**
     * 显示对话框
     */
    @Override
    public void show() {
        super.show();
        // If the menu is in either animation, this show starts nothing, so a running animation is
        // not restarted partway through.
        if (!menu.isHideAnimationRunning() && !menu.isShowAnimationRunning()) {
            // The start is posted to run 10 ms after show returns, rather than inside it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animator.start();
                    menu.start();
                }
            }, 10);
        }
    }

    /**
     * Returns the dialog so calls can be chained, for example new
     * GooeyMenuDialog(ctx).setOnMenuListener(l).show().
     */
    public Dialog setOnMenuListener(GooeyMenu.GooeyMenuInterface onMenuListener) {
        this.onMenuListener = onMenuListener;
        return this;
    }

}
