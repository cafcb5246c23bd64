package com.drarezo.mam.model;

/** Answer body of MapRestClient's call that returns CommentAndScore; its fields come in with the screens that read them. */
public class CommentAndScore {
}
