package com.drarezo.mam.model;

/** Answer body of MapRestClient's call that returns Template; its fields come in with the screens that read them. */
public class Template {
}
