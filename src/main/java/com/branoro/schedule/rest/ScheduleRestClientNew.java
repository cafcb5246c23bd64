package com.branoro.schedule.rest;

import com.branoro.schedule.rest.result.BaseResult;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.DeleteResult;
import com.branoro.schedule.rest.result.ScheduleResult;
import com.branoro.schedule.rest.result.ShareUserResult;
import com.branoro.schedule.rest.result.UserCalendarResult;

import java.util.Map;

import io.reactivex.Flowable;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The schedule service: a user's entries in a time range, one entry, add, update and delete.
 */
public interface ScheduleRestClientNew {

    @GET("calendar/list")
    Flowable<CalendarInfoResult> getUserCalendarList(@Query("userid") String userId, @Query("starttime") long startTime,
                                                     @Query("endtime") long endTime, @Query("type") int type);

    @GET("calendar/list")
    Call<CalendarInfoResult> getUserCalendarList2(@Query("userid") String userId, @Query("starttime") long startTime,
                                                  @Query("endtime") long endTime, @Query("type") int type);

    @GET("calendar/get")
    Flowable<UserCalendarResult> getUserCalendar(@Query("ucalendarid") int ucalendarId);

    @FormUrlEncoded
    @POST("calendar/add")
    Flowable<BaseResult> addUserCalendar(@FieldMap Map<String, String> request);

    @FormUrlEncoded
    @POST("calendar/update")
    Flowable<BaseResult> updateUserCalendar(@FieldMap Map<String, String> request);

    @FormUrlEncoded
    @POST("calendar/delete")
    Flowable<DeleteResult> deleteUserCalendar(@retrofit2.http.Field("ucalendarid") int ucalendarId);

    @GET("calendar/all")
    Flowable<ScheduleResult> getUserAllCalendars(@Query("userid") String userId, @Query("page") int page, @Query("size") int size);

    @GET("share/list")
    Flowable<ShareUserResult> getShareUsers(@Query("userid") String userId, @Query("type") int type);

    @FormUrlEncoded
    @POST("share/delete")
    Flowable<BaseResult> deleteShareUser(@retrofit2.http.Field("userid") String userId, @retrofit2.http.Field("shareid") String shareId);
}
