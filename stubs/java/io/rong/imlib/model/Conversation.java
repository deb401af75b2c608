package io.rong.imlib.model;

/** Stand-in for the Rong IM conversation model. */
public class Conversation {
    public enum ConversationType { PRIVATE, PUBLIC_SERVICE, APP_PUBLIC_SERVICE }
}
