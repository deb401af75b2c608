package io.rong.imlib;

/** Stand-in for the Rong IM client types that the app's connect callback uses. */
public class RongIMClient {
    public enum ErrorCode { UNKNOWN, RC_NET_UNAVAILABLE }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
