package io.rong.imlib.model;

/** Stand-in for the Rong IM message model. */
public class Message {
}
