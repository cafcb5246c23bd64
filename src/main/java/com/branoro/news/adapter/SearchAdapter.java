/*
 * Backs a search-result list: the row at position 0 uses a layout with a category label, and every
 * later row uses a plain title layout. Each row shows the news title, with the first match of the
 * search keyword colored red, and a publish time turned into a short label by formatPublishTime.
 * getView reads keyword and category on every bind, so callers set both before the list draws. The
 * date formats are built once in the constructor and reused for every row.
 */
package com.branoro.news.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindString;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.news.R;
import com.branoro.news.rest.result.NewsListResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SearchAdapter extends McBaseAdapter<NewsListResult.NewsData.NewsEntity> {

    /**
     * These constants are also the values getItemViewType returns, so they must stay within 0 to
     * getViewTypeCount() - 1.
     */
    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_TITLE = 1;
    public Context context;
    public String keyword;
    public LayoutInflater inflater;
    public SimpleDateFormat fullTimeFormat;
    public SimpleDateFormat yearFormat;
    public SimpleDateFormat monthFormat;
    public SimpleDateFormat dayFormat;
    public SimpleDateFormat hourFormat;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat hourMinuteFormat;
    /**
     * Category code read in getView: "0", "1" and "2" each pick their own header label, and any
     * other value picks the notice label. It starts as "0".
     */
    public String category = "0";
    @BindString(R.string.yesterday)
    public String yesterday;
    @BindString(R.string.one_hour)
    public String one_hour;
    @BindString(R.string.two_hour)
    public String two_hour;
    @BindString(R.string.three_hour)
    public String three_hour;
    @BindString(R.string.four_hour)
    public String four_hour;
    @BindString(R.string.five_hour)
    public String five_hour;
    @BindString(R.string.recommend_news)
    public String recommend_news;
    @BindString(R.string.in_news)
    public String in_news;
    @BindString(R.string.out_news)
    public String out_news;
    @BindString(R.string.notice)
    public String notice;


    public SearchAdapter(Context c) {
        context = c;
        inflater = LayoutInflater.from(c);
        initDateFormats();
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm" publish time into a relative label for today,
     * a "yesterday" label, or a plain date otherwise.
     */
    private String formatPublishTime(String publicTime) {
        // Only year, month, day and hour are compared and minutes are ignored, so the difference
        // below counts clock hours.
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH) + 1;
        int nowDay = now.get(Calendar.DAY_OF_MONTH);
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        try {
            // The string is parsed once per field, and each Date is re-formatted with a
            // single-field pattern to pull out year, month, day and hour as integers.
            int year = Integer.valueOf(yearFormat.format(fullTimeFormat.parse(publicTime)));
            int month = Integer.valueOf(monthFormat.format(fullTimeFormat.parse(publicTime)));
            int day = Integer.valueOf(dayFormat.format(fullTimeFormat.parse(publicTime)));
            int hour = Integer.valueOf(hourFormat.format(fullTimeFormat.parse(publicTime)));
            if (nowYear == year && nowMonth == month && nowDay == day) {
                // Example: at 14:05, a time of 13:50 on the same day gives 1 and returns "13:50",
                // and 11:10 gives 3 and returns two_hour. A difference of 6 or more, or a negative
                // one, falls to five_hour.
                switch (nowHour - hour) {
                    case 0:
                    case 1:
                        return hourMinuteFormat.format(fullTimeFormat.parse(publicTime));
                    case 2:
                        return one_hour;
                    case 3:
                        return two_hour;
                    case 4:
                        return three_hour;
                    case 5:
                        return four_hour;
                    default:
                        return five_hour;
                }
            }
            // Yesterday is detected only within the same month: a time on the last day of the
            // previous month, seen on the 1st, gets a plain yyyy-MM-dd date instead.
            if (nowYear == year && nowMonth == month && nowDay - day == 1) {
                return yesterday;
            }
            return dateFormat.format(fullTimeFormat.parse(publicTime));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The patterns carry no explicit locale, so they use the device default locale and time zone.
     * fullTimeFormat parses the input, and the others only re-format its result.
     */
    public void initDateFormats() {
        fullTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        yearFormat = new SimpleDateFormat("yyyy");
        monthFormat = new SimpleDateFormat("MM");
        dayFormat = new SimpleDateFormat("dd");
        hourFormat = new SimpleDateFormat("HH");
        hourMinuteFormat = new SimpleDateFormat("HH:mm");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }


    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCategory(String category) {
        this.category = category;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder ht = null;
        if (convertView == null) {
            ht = new ViewHolder();
            switch (type) {
                case TYPE_CATEGORY:
                    convertView = inflater.inflate(R.layout.view_search_category, null);
                    ht.categoryView = (TextView) convertView.findViewById(R.id.view_search_category);
                    ht.titleView = (TextView) convertView.findViewById(R.id.view_search_title);
                    ht.timeView = (TextView) convertView.findViewById(R.id.view_search_time);
                    break;
                case TYPE_TITLE:
                    convertView = inflater.inflate(R.layout.view_search_title, null);
                    ht.titleView = (TextView) convertView.findViewById(R.id.view_search_title);
                    ht.timeView = (TextView) convertView.findViewById(R.id.view_search_time);
                    break;
            }
            // The holder is stored on the row so a recycled convertView skips findViewById.
            // Recycled rows come back only with the same view type, so the cast below matches the
            // layout.
            convertView.setTag(ht);
        } else {
            ht = (ViewHolder) convertView.getTag();
        }
        NewsListResult.NewsData.NewsEntity entity = getItem(position);
        if (entity != null) {
            // Only the first occurrence gets the red span, since indexOf finds a single start. For
            // example, keyword "rate" in "Tax rate cut" spans 4 to 8.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(entity.getFdTitle());
            // Highlight the search keyword in the title
            if (entity.getFdTitle().contains(keyword)) {
                int color = context.getResources().getColor(R.color.red);
                int start = entity.getFdTitle().indexOf(keyword);
                int end = start + keyword.length();
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                spannableStringBuilder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            switch (type) {
                case TYPE_CATEGORY:
                    // Only the header row sets categoryView, because title-row holders leave that
                    // field null.
                    if ("0".equals(category)) {
                        ht.categoryView.setText(recommend_news);
                        ht.timeView.setText(formatPublishTime(String.valueOf(entity.getFdContentPublicTime())));
                    } else if ("1".equals(category)) {
                        ht.categoryView.setText(in_news);
                        ht.timeView.setText(formatPublishTime(String.valueOf(entity.getFdContentPublicTime())));
                    } else if ("2".equals(category)) {
                        ht.categoryView.setText(out_news);
                        ht.timeView.setText(formatPublishTime(String.valueOf(entity.getFdContentPublicTime())));
                    } else {
                        ht.categoryView.setText(notice);
                        ht.timeView.setText(formatPublishTime(String.valueOf(entity.getFdContentPublicTime())));
                    }
                    ht.titleView.setText(spannableStringBuilder);
                    break;
                case TYPE_TITLE:
                    ht.titleView.setText(spannableStringBuilder);
                    // Both branches set the same text, so title rows show the formatted time for
                    // every category.
                    if ("0".equals(category) || "1".equals(category) || "2".equals(category)) {
                        ht.timeView.setText(formatPublishTime(String.valueOf(entity.getFdContentPublicTime())));
                    } else {
                        ht.timeView.setText(formatPublishTime(String.valueOf(entity.getFdContentPublicTime())));
                    }
                    break;
            }
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values getItemViewType returns, so that the list
        // keeps a separate recycle pool for each layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the header row even when the adapter holds a single item.
        return position == 0 ? TYPE_CATEGORY : TYPE_TITLE;
    }

    public class ViewHolder {
        public TextView categoryView;
        public TextView titleView;
        public TextView timeView;
    }

}
