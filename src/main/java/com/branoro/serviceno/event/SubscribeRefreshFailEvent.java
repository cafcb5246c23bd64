package com.branoro.serviceno.event;

/** Loading the subscribed service numbers from the server failed. */
public class SubscribeRefreshFailEvent {
}
