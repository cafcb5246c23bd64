/*
 * A lazily built singleton that sends calendar add and update calls through a Retrofit rest
 * client. Each call fills a request object and turns it into a string-keyed TreeMap by a Gson
 * round trip. It then copies that map, passes the copy to the client and returns the client's
 * Flowable. The client is built on first use from an OkHttp builder, and the schedule tag serves
 * as its base URL.
 */
package schedule.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarezo.http.core.OkHttpClientFactory;
import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.rest.ScheduleRestClientNew;
import com.branoro.schedule.rest.request.AddRequest;
import com.branoro.schedule.rest.request.UpdateRequest;
import com.branoro.schedule.rest.result.BaseResult;

import app.config.rest.client.RestClientBuilderHolder;
import app.schedule.ScheduleTagHolder;

import io.reactivex.Flowable;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class ScheduleService {
    public static ScheduleService instances;
    public Retrofit retrofit;
    public ScheduleRestClientNew restClient;
    /**
     * Holds the schedule tag read at construction. getRestClient reads the tag again from
     * ScheduleTagHolder instead of using this field.
     */
    public String apiKey;


    public ScheduleService(Context context) {
        apiKey = ScheduleTagHolder.getScheduleTag();
    }

    /**
     * Copies the entries into a new TreeMap, so the map given to the client keeps sorted key order
     * and is a different object from the Gson result.
     */
    private TreeMap copyMap(TreeMap<String, String> treeMap) {
        TreeMap copy = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            copy.put(entry.getKey(), entry.getValue());
        }
        return copy;
    }

    /**
     * Serialises target to JSON and reads it back as TreeMap<String, String>, so the keys come out
     * sorted. Gson leaves out null fields by default, so setters that were never called add no
     * keys, and int fields such as ucalendarid come back as strings.
     */
    private TreeMap toTreeMap(Object target) {
        Gson gson = new Gson();
        String json = gson.toJson(target);
        TreeMap treeMap = gson.fromJson(json, new TypeToken<TreeMap<String, String>>() {
        }.getType());
        return treeMap;
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each building an instance. The application context is used, not a caller's
     * context.
     */
    public static ScheduleService getInstance() {
        if (instances == null) {
            synchronized (ScheduleService.class) {
                if (instances == null) {
                    instances = new ScheduleService(CommonApplication.getAppContext());
                }
            }
        }
        return instances;
    }

    /**
     * 用户根据用户id，添加日历
     *
     * @param userId
     * @param calendar
     * @return
     */
    public Flowable<BaseResult> addCalendar(String userId, String calendar) {
        AddRequest addRequest = new AddRequest();
        addRequest.setUserid(userId);
        addRequest.setCalendar(calendar);

        return getRestClient().addUserCalendar(copyMap(toTreeMap(addRequest)));
    }


    /**
     * 根据用户计划Id，更新用户日历
     *
     * @param ucalendarId
     * @param calendar
     * @return
     */
    public Flowable<BaseResult> updateCalendar(int ucalendarId, String calendar) {
        UpdateRequest updateRequest = new UpdateRequest();
        updateRequest.setUcalendarid(ucalendarId);
        updateRequest.setCalendar(calendar);

        return getRestClient().updateUserCalendar(copyMap(toTreeMap(updateRequest)));
    }

    /**
     * After the first call the cached client is reused. Its base URL is the tag read at that
     * moment, so later changes to the tag do not reach it.
     */
    public ScheduleRestClientNew getRestClient() {
        if (restClient == null) {
            OkHttpClient.Builder okHttpClientBuilder = OkHttpClientFactory.createClientBuilder();

            restClient = new RestClientBuilderHolder.RestClientBuilder().client(okHttpClientBuilder).baseUrl(ScheduleTagHolder.getScheduleTag())
                    .create(ScheduleRestClientNew.class);
        }
        return restClient;
    }
}
