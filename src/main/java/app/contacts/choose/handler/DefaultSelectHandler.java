/*
 * Fallback strategy for action types createHandler doesn't list. Confirming calls finishWithResult
 * and ignores the bundle.
 */
package app.contacts.choose.handler;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.contacts.choose.ChooseHost;

public class DefaultSelectHandler extends ChooseStrategy {
    public DefaultSelectHandler(@NonNull ChooseHost target) {
        super(target);
    }

    @Override
    public void saveSelection(Bundle intent) {
        finishWithResult();
    }

    @Override
    public int getMode() {
        return 0;
    }
}
