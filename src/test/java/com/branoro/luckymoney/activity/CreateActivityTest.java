package com.branoro.luckymoney.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.branoro.luckymoney.type.LMType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Packing lucky money: the form refuses an empty amount (send stays off), an amount with more
 * than two decimals (send turns off) and an amount above the per-envelope cap (with its error),
 * and accepts a valid one. To be renamed to .java when
 * CreateActivity comes into the build with ConnectAspect (it calls the aspect's swipe-back advice).
 */
@RunWith(RobolectricTestRunner.class)
public class CreateActivityTest {

    private static CreateActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateActivity.class)
                .putExtra("type", LMType.Common);
        return Robolectric.buildActivity(CreateActivity.class, intent).setup().get();
    }

    @Test
    public void emptyAmountIsRefused() {
        CreateActivity screen = open();
        screen.quantity_et.setText("3");
        screen.total_et.setText("");
        assertFalse(screen.summit_btn.isEnabled());
        screen.total_et.setText("12.5");
        assertTrue(screen.summit_btn.isEnabled());
        assertEquals("¥37.50", screen.sum_tv.getText().toString());
    }

    @Test
    public void anAmountWithThreeDecimalsTurnsSendOff() {
        CreateActivity screen = open();
        screen.quantity_et.setText("3");
        screen.total_et.setText("12.5");
        assertTrue(screen.summit_btn.isEnabled());
        screen.total_et.setText("12.555");
        assertFalse(screen.summit_btn.isEnabled());
    }

    @Test
    public void amountAboveTheCapShowsItsError() {
        CreateActivity screen = open();
        screen.quantity_et.setText("2");
        screen.total_et.setText("250");
        assertFalse(screen.summit_btn.isEnabled());
        assertEquals(View.VISIBLE, screen.error_tv.getVisibility());
        assertEquals(screen.getString(com.branoro.luckymoney.R.string.lm_error_max200), screen.error_tv.getText().toString());
    }
}
