package app.calendar.widget;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;

import java.util.Date;

/** A cell decorator that does not mark today: on the roaming calendar today is a day like the others. */
public class NoTodayCellDecorator implements CalendarCellDecorator {
    @Override
    public void decorate(CalendarCellView cell, Date date) {
        cell.setToday(false);
    }
}
