package com.branoro.mika.rest;

/**
 * The Mika assistant's service, reached through the app's host. ServiceBean only builds it; the
 * assistant's calls come with the Mika screens.
 */
public interface MikaClient {
}
