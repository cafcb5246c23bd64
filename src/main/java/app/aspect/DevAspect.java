/*
 * Hooks the chat photo picker fragment. After its loader finishes, and only while
 * DeveloperBean.crazySendImg is set, it ticks the fragment's checkbox, reads up to 100 rows of the
 * adapter's cursor into Item objects on an I/O thread, and sets them as the adapter's selection on
 * the main thread. After clearSelected it ticks the checkbox again.
 */
package app.aspect;

import android.database.Cursor;

import com.drarezo.dev.DeveloperBean;
import com.drarezo.matisse.internal.entity.Item;
import com.drarezo.session.chat.ChatPhotoFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class DevAspect {
    public static DevAspect instance = null;
    public static Throwable initError;

    static {
        // Any failure while creating the singleton is kept in initError, so getInstance can report
        // it as the cause instead of losing it.
        try {
            createInstance();
        } catch (Throwable throwable) {
            initError = throwable;
        }
    }

    public static void createInstance() {
        instance = new DevAspect();
    }

    public static DevAspect getInstance() {
        if (instance == null) {
            throw new NoAspectBoundException("com.drarezo.aop.DevAspect", initError);
        }
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    @After("execution(*  com.drarezo.session.chat.ChatPhotoFragment.onLoadFinished(..))")
    public void checkBoxOnLoadFinished(final JoinPoint joinPoint) {
        if (DeveloperBean.crazySendImg) {
            final ChatPhotoFragment photoFragment = (ChatPhotoFragment) joinPoint.getTarget();
            photoFragment.checkbox.setChecked(true);
            Observable.fromCallable(() -> {
                Cursor cursor = photoFragment.mAdapter.getCursor();
                List<Item> list = new ArrayList<>(100);
                int i = 0;
                // Rewinds to before the first row, so the scan starts at row 0 no matter where the
                // shared cursor was left.
                cursor.moveToPosition(-1);
                // moveToNext runs before the count test. With 250 rows the loop adds rows 0 to 99
                // and stops when i reaches 100; with 30 rows it ends after 30, when moveToNext
                // returns false.
                while (cursor.moveToNext() && i++ < 100) {
                    list.add(Item.valueOf(cursor));
                }
                return list;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
                photoFragment.mAdapter.setSelectedItems(list);
                photoFragment.mAdapter.notifyDataSetChanged();
            });

        }
    }

    @After("execution(*  com.drarezo.session.chat.ChatPhotoFragment.clearSelected(..))")
    public void checkBoxOnClearSelected(final JoinPoint joinPoint) {
        final ChatPhotoFragment photoFragment = (ChatPhotoFragment) joinPoint.getTarget();
        // Re-ticks the checkbox each time the selection is cleared, whether or not the developer
        // flag is set.
        photoFragment.checkbox.setChecked(true);
    }

}
