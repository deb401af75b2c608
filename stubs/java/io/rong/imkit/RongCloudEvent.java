package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.model.UserInfo;

/** Stand-in for the Rong IM helper that registers the current user and the chat listener. */
public class RongCloudEvent {
    private static UserInfo currentUser;
    private static RongIM.ConversationBehaviorListener listener;

    public static void init(Context context, UserInfo user, RongIM.ConversationBehaviorListener behaviorListener) {
        currentUser = user;
        listener = behaviorListener;
    }
}
