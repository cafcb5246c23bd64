/*
 * Decides whether a chat message qualifies for translation and performs translations through a
 * lazily built REST client. canTranslate checks feature and access flags, any stored translation,
 * the message subtype and its digest text, ending with a per-locale character scan. translate
 * sends the query with the app language and parses the returned data string as TranslateResult
 * JSON. The client is built on first use and kept in a companion field for later calls.
 */
package translate

import android.content.Context
import android.text.TextUtils
import app.config.rest.client.RestClientBuilderHolder
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.drarezo.http.core.OkHttpClientFactory
import com.drarezo.http.rx.McFunction
import com.drarezo.im.api.manager.isNonTrackMsg
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.type.MessageType
import com.drarezo.muc.api.interceptor.MucRestInterceptor
import com.drarezo.session.chat.ChatMessageHelper
import com.drarezo.tanslate.TranslateRestClient
import com.drarezo.tanslate.TranslateResult
import com.branoro.utils.BuildConfigHelper
import com.drarezo.util.LocaleHelper
import com.drarezo.util.RegexUtils
import com.branoro.bean.UserAppAccess
import io.reactivex.Observable
import java.util.Locale
import java.util.concurrent.TimeUnit

class TranslateHelper {

    companion object {

        /**
         * Set by the first getTransClient call and returned unchanged on later calls.
         */
        private var client: TranslateRestClient? = null

        private fun getTransClient(): TranslateRestClient {
            if (client != null) {
                return client!!
            }

            // This local is the OkHttp builder and shadows the field, which is why the field is
            // written as this.client below.
            val client = OkHttpClientFactory.createClientBuilder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(MucRestInterceptor())

            // Lenient Gson lets non-strict JSON responses still parse; the base URL comes from
            // BuildConfigHelper.translateApi().
            this.client = RestClientBuilderHolder.RestClientBuilder()
                    .gson(GsonBuilder().setLenient().create())
                    .clientBuilder(client)
                    .baseUrl(BuildConfigHelper.translateApi())
                    .create(TranslateRestClient::class.java)
            return this.client!!
        }

        /**
         * Returns true at the first character outside the set allowed for the locale, where digits
         * and spaces are allowed in every case. zh_CN allows U+4E00..U+9FA5 and en_US allows ASCII
         * letters. For zh_CN, "你好 12" gives false and "你好!" gives true; for en_US, "abc!" gives
         * true. For any other locale string, and for empty text, the loop never returns early, so
         * the result is false.
         */
        private fun containsForeignText(locale: String, text: String): Boolean {
            for (word in text) {
                if (locale == Locale.SIMPLIFIED_CHINESE.toString()) {
                    if (word < '\u4e00' || word > '\u9fa5') {
                        if (word < '0' || word > '9') {
                            if (word != ' ') {
                                return true
                            }
                        }
                    }
                    continue
                }
                if (locale == Locale.US.toString()) {
                    if (word < 'A' || word > 'Z') {
                        if (word < 'a' || word > 'z') {
                            if (word < '0' || word > '9') {
                                if (word != ' ') {
                                    return true
                                }
                            }
                        }
                    }
                    continue
                }
                if (locale == Locale.JAPAN.toString()) {
                    // For ja_JP, the range runs from U+0800 up to and including U+9FA5, plus
                    // digits and spaces.
                    if (word < '\u0800' || word > '\u9fa5') {
                        if (word < '0' || word > '9') {
                            if (word != ' ') {
                                return true
                            }
                        }
                    }
                    continue
                }
            }
            return false
        }

        /**
         * 不合法的消息不翻译:
         * 链接
         * 邮箱
         * 消息全为本地语言
         * 已点了翻译
         */
        fun canTranslate(context: Context, message: IMMessage): Boolean {
            // Both flags must hold; otherwise the method returns false without looking at the
            // message.
            if (BuildConfigHelper.fTranslate() && UserAppAccess.hasIM_TRANSLATE()) {
                // A non-empty stored value under extra_translate_content means a translation
                // already exists.
                if (!TextUtils.isEmpty(message.getLocalExtValue("extra_translate_content"))) {
                    return false
                }

                if (message.isNonTrackMsg) {
                    return false
                }

                // Only the common and rich-text chat subtypes are eligible.
                if (!(message.messageSubType == MessageType.SubType.MESSAGE_CHAT_COMMON
                                || message.messageSubType == MessageType.SubType.MESSAGE_CHAT_RICHTEXT)) {
                    return false
                }

                // The digest is the text that gets checked. Digits-only, URL and email content is
                // rejected before the locale scan, so "12345" returns false without scanning.
                val content = ChatMessageHelper.getDigest(context, message)
                return !(content == null
                        || TextUtils.isEmpty(content)
                        || TextUtils.isDigitsOnly(content)
                        || RegexUtils.isURL(content)
                        || RegexUtils.isEmail(content))
                        && containsForeignText(LocaleHelper.getLocale(context).toString(), content)
            }
            return false
        }

        /**
         * Does not call canTranslate itself. Each emitted response passes through McFunction with
         * the context, and its data string is then parsed into a TranslateResult with a fresh
         * Gson.
         */
        fun translate(context: Context, query: String): Observable<TranslateResult> {
            return getTransClient()
                    .trans(query, LocaleHelper.getLanguage(context))
                    .concatMap(McFunction<com.drarezo.http.result.Result<String>>(context))
                    .map { Gson().fromJson(it.data, TranslateResult::class.java) }
        }
    }
}
