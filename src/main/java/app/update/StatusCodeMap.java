package app.update;

/**
 * 状态码翻译表
 *
 */
public final class StatusCodeMap {
}
