package com.branoro.news.rest;

/**
 * The news file service (news_file_trans_url); no screen in the build calls it yet.
 */
public interface NewsFileRestClient {
}
