package validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.wisesecurity.kfs.exception.KfsValidationException;
import com.huawei.wisesecurity.kfs.validation.constrains.KfsMax;
import com.huawei.wisesecurity.kfs.validation.constrains.KfsMin;
import com.huawei.wisesecurity.kfs.validation.constrains.KfsNotEmpty;
import com.huawei.wisesecurity.kfs.validation.constrains.KfsSize;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import validation.max.MaxLongValidator;
import validation.min.MinIntegerValidator;
import validation.notempty.NotEmptyIntArrayValidator;
import validation.size.SizeCharSequenceValidator;
import validation.size.SizeCollectionValidator;

public class ValidatorsTest {
    static class Fields {
        @KfsSize(min = 2, max = 4) String name;
        @KfsSize(min = 5, max = 1) String broken;
        @KfsSize(max = 1, message = "too many") Object list;
        @KfsMin(5) Integer count;
        @KfsMin(Integer.MAX_VALUE) Integer huge;
        @KfsMax(10) Long limit;
        @KfsNotEmpty int[] ids;
    }

    private static <A extends java.lang.annotation.Annotation> A ann(String field, Class<A> type) throws Exception {
        return Fields.class.getDeclaredField(field).getAnnotation(type);
    }

    @Test
    public void sizeBoundsAreInclusiveAndNullPasses() throws Exception {
        SizeCharSequenceValidator v = new SizeCharSequenceValidator();
        v.initialize("name", ann("name", KfsSize.class));
        assertFalse(v.isValid("a"));
        assertTrue(v.isValid("ab"));
        assertTrue(v.isValid("abcd"));
        assertFalse(v.isValid("abcde"));
        assertTrue(v.isValid(null));
        assertEquals("name size must be between 2 and 4", v.getMessage());
    }

    @Test
    public void sizeWithMaxBelowMinIsRejected() throws Exception {
        try {
            new SizeCharSequenceValidator().initialize("broken", ann("broken", KfsSize.class));
            fail();
        } catch (KfsValidationException expected) {
        }
    }

    @Test
    public void collectionSizeUsesTheAnnotationsMessage() throws Exception {
        SizeCollectionValidator v = new SizeCollectionValidator();
        v.initialize("list", ann("list", KfsSize.class));
        assertTrue(v.isValid(Collections.singletonList(1)));
        assertFalse(v.isValid(Arrays.asList(1, 2)));
        assertEquals("too many", v.getMessage());
    }

    @Test
    public void minAndMaxBounds() throws Exception {
        MinIntegerValidator min = new MinIntegerValidator();
        min.initialize("count", ann("count", KfsMin.class));
        assertFalse(min.isValid(4));
        assertTrue(min.isValid(5));
        MinIntegerValidator huge = new MinIntegerValidator();
        huge.initialize("huge", ann("huge", KfsMin.class));
        assertFalse(huge.isValid(Integer.MAX_VALUE));

        MaxLongValidator max = new MaxLongValidator();
        max.initialize("limit", ann("limit", KfsMax.class));
        assertTrue(max.isValid(10L));
        assertFalse(max.isValid(11L));
        assertEquals("limit must be less than or equal to 10", max.getMessage());
    }

    @Test
    public void notEmptyRejectsOnlyAnEmptyArray() throws Exception {
        NotEmptyIntArrayValidator v = new NotEmptyIntArrayValidator();
        v.initialize("ids", ann("ids", KfsNotEmpty.class));
        assertFalse(v.isValid(new int[0]));
        assertTrue(v.isValid(new int[]{1}));
        assertTrue(v.isValid(null));
    }
}
