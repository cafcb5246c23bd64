/*
 * Pairs a success flag with a nullable list of Attachment records.
 */
package com.branoro.doc

data class DetailResult(
    val success: Boolean,
    val data: List<Attachment>?
)
