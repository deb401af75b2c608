/*
 * Shows a full-width dialog anchored to the bottom of the screen that shares a title, text and
 * link through the Umeng ShareAction API to one of four platforms. The three-argument constructor
 * stores the content, and onCreate wires the four buttons to onClick. A click first checks that
 * all three fields are non-empty. If any is empty it shows a loading toast and keeps the dialog
 * open; otherwise it calls one platform method and dismisses. One shared listener reports success,
 * error or cancel by toast.
 */
package com.melrovia.dorlerio.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorlerio.dorlerio.share.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareDialog extends Dialog implements View.OnClickListener {
	private Activity context;

	private String content;
	private String title;
	private String link;

	/**
	 * This is the only constructor that sets the share content; a dialog built with the
	 * one-argument constructor keeps null fields, so every click only shows the loading toast.
	 */
	public ShareDialog(Activity context, String title, String content,
			String link) {
		this(context);
		this.context = context;
		this.title = title;
		this.content = content;
		this.link = link;
	}

	@SuppressLint("InflateParams")
	private ShareDialog(Activity context, int defStyle) {
		super(context, defStyle);
		this.context = context;
	}

	public ShareDialog(Activity context) {
		this(context, R.style.GooeyMenuDialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cotent_share);

		findViewById(R.id.ly_share_qq).setOnClickListener(this);
		findViewById(R.id.ly_share_qzone).setOnClickListener(this);
		findViewById(R.id.ly_share_weichat).setOnClickListener(this);
		findViewById(R.id.ly_share_weichat_circle).setOnClickListener(this);

		getWindow().setGravity(Gravity.BOTTOM);
		// Only the width is overridden here; the height keeps whatever the theme and layout give
		// it.
		final WindowManager m = getWindow().getWindowManager();
		final Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		getWindow().setAttributes(p); // 设置生效
	}

	@Override
	public void onClick(View v) {
		// An empty field blocks every button alike, and returning early leaves the dialog showing.
		if (!checkCanShare()) {
			Toast.makeText(context, "内容加载中，请稍候...", Toast.LENGTH_SHORT).show();
			return;
		}
		// R.id values are not constants in a library module, so no switch
		int id = v.getId();
		if (id == R.id.ly_share_weichat_circle) {
			shareToWeiChatCircle();
		} else if (id == R.id.ly_share_weichat) {
			shareToWeiChat();
		} else if (id == R.id.ly_share_qzone) {
			shareToQZone();
		} else if (id == R.id.ly_share_qq) {
			shareToQQ();
		}
		// This runs for any clicked id, including one that matches no branch.
		dismiss();
	}

	/**
	 * Only the two WEIXIN variants attach the launcher icon as media; the QQ and QZONE methods
	 * send text and link only.
	 */
	private void shareToWeiChatCircle() {
		new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
				.setCallback(umShareListener).withTitle(title).withText(content)
				.withTargetUrl(link).withMedia(getShareImg()).share();
	}

	private void shareToWeiChat() {
		new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN)
				.setCallback(umShareListener).withTitle(title).withText(content)
				.withTargetUrl(link).withMedia(getShareImg()).share();
	}

	private void shareToQQ() {
		new ShareAction(context).setPlatform(SHARE_MEDIA.QQ)
				.setCallback(umShareListener).withTitle(title).withText(content)
				.withTargetUrl(link).share();
	}

	private void shareToQZone() {
		new ShareAction(context).setPlatform(SHARE_MEDIA.QZONE)
				.setCallback(umShareListener).withTitle(title).withText(content)
				.withTargetUrl(link).share();
	}

	/**
	 * All four share calls use this one instance; it ignores which platform reported and toasts
	 * through the Activity, not the dialog.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(context, " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(context, " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(context, " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * A new UMImage is built from the launcher drawable on each call.
	 */
	private UMImage getShareImg() {
		UMImage image = new UMImage(context, R.drawable.ic_launcher);
		return image;
	}

	/**
	 * Returns true only when all three fields are non-null and non-empty, so for example a link of
	 * "" makes it false.
	 */
	private boolean checkCanShare() {
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)
				|| TextUtils.isEmpty(link)) {
			return false;
		} else {
			return true;
		}
	}
}
