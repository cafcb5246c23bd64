package com.branoro.schedule.rest.result;

/**
 * Answer to a delete: code 0 when the entry is gone.
 */
public class DeleteResult extends BaseResult {
}
