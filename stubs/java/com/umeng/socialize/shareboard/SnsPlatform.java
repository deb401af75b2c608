package com.umeng.socialize.shareboard;

/** Stand-in for the Umeng share board platform entry. */
public class SnsPlatform {
}
