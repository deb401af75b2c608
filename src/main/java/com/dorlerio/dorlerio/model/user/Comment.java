/*
 * Holds one rating read through getters only: who sent it, when and what was written.
 */
package com.dorlerio.dorlerio.model.user;

/**
 * A rating another user left, as listed under USER_GET_USER_COMMENT.
 */
public class Comment {
	/**
	 * Starts non-null, so getSender is safe to call even when the data had no sender.
	 */
	private Sender sender = new Sender();
	private String createdAt;
	private String comment;

	public Sender getSender() {
		return sender;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * The sender is reduced to a numeric id and a name.
	 */
	public static class Sender {
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
