package com.branoro.rest;

/**
 * The team service's REST interface (TeamBean builds it on the team base URL); nothing in the
 * app calls an endpoint of it yet.
 */
public interface TeamRestClient {
}
