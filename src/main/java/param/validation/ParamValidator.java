package param.validation;

import android.text.TextUtils;

import com.huawei.wisesecurity.kfs.exception.ParamException;

import java.util.Map;

/**
 * @ClassName ParamValidator
 */
public class ParamValidator {

    /**
     * check whether control or non-ASCII character exists in headerValue
     */
    public static void checkHeaderValue(String headerValue) throws ParamException {
        // Null or empty values pass without error.
        if (TextUtils.isEmpty(headerValue)) {
            return;
        }
        for (char ch : headerValue.toCharArray()) {
            // Allows tab and printable ASCII 0x20-0x7E; other control characters, DEL and all
            // non-ASCII are rejected.
            if ((ch <= 0x1f && ch != 0x09) || ch >= 0x7f) {
                throw new ParamException("Unexpected char in header value");
            }
        }
    }

    /**
     * check whether control or non-ASCII character exists in the values of Map<String, String>
     */
    public static void checkHeaderMap(Map<String, String> map) throws ParamException {
        // Only values are checked, not keys; a null map throws on entrySet.
        for (Map.Entry<String,String> entry :  map.entrySet()) {
            checkHeaderValue(entry.getValue());
        }
    }

    /**
     * check whether param is null.
     */
    public static <T> void checkNotNull(T reference) throws ParamException {
        if (reference == null) {
            throw new ParamException("Null reference");
        }
    }

}
