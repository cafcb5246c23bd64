package com.branoro.web.events;

/** A plug-in opened another web page; the current page's pending work is dropped. */
public class OpenWebviewEvent {
}
