/*
 * Pooled report record that gathers one event's fields for JSON serialization, with each annotated
 * field name becoming its JSON key. Records come from obtain(), which reuses a pooled object or
 * allocates one; the Issue overload then copies an issue's fields onto it. Extra key/value pairs
 * collect in a transient map through the addParams overloads and reach the serialized form only
 * when addParamsToMessage folds them into message. recycle() wipes every field through clean() and
 * returns the object to the shared pool, so another caller may receive it from obtain()
 * afterwards.
 */
package com.branoro.agent.agent_log.model;

import android.text.TextUtils;

import com.branoro.agent.common.InjectInfo;
import com.branoro.agent.common.data.CATEGORY;
import com.branoro.agent.common.data.LEVEL;
import com.branoro.agent.common.data.TYPE;
import com.branoro.agent.common.listeners.RecycleData;
import com.branoro.agent.common.plugin.Plugin;
import com.branoro.agent.common.report.Issue;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.json.JSONObject;

public class ReportData extends RecycleData {

    /**
     * Shared by all threads; recycle() adds at the head and obtain() takes from the tail, so the
     * record recycled earliest is handed out first.
     */
    public static final ConcurrentLinkedDeque<ReportData> CACHE = new ConcurrentLinkedDeque<>();
    /**
     * recycle() checks for a size of at most 30 before adding, so the pool can reach 31 records.
     */
    public static final int MAX_SIZE = 30;


    /**
     * ConcurrentLinkedDeque.size() walks every element, so this count costs time proportional to
     * the pool size.
     */
    public static int cacheCount() {
        return CACHE.size();
    }

    /**
     * Pooled records were wiped by clean(), so both paths give an empty record apart from symUUID.
     */
    public static ReportData obtain() {
        ReportData data = CACHE.pollLast();
        return (data == null) ? new ReportData() : data;
    }


    /**
     * 从 Issue 对象构造ReportData
     */
    public static ReportData obtain(Issue issue) {
        ReportData data = obtain();
        // A null issue yields the plain empty record from obtain().
        if (issue != null) {
            //attachTo放在前面，会被其他先前的值覆盖
            issue.attachTo(data);
            // These setters run after attachTo, so they overwrite whatever attachTo wrote for
            // smalltype, clientTime, level, ext and plugin.
            data.setSmalltype(issue.getType());
            data.setClientTime(issue.getTime());
            data.addParams(issue.getParams());

            if (issue.getLevel() != null) {
                data.setLevel(issue.getLevel());
            } else {
                // A missing issue level defaults to LEVEL.info, so a record built from an Issue
                // always carries a level; name is only replaced when the show name is non-empty.
                data.setLevel(LEVEL.info);
            }
            if (!TextUtils.isEmpty(issue.getShowName())) {
                data.setName(issue.getShowName());
            }
            data.setExt(issue.getExt());
            data.setPlugin(issue.getPlugin());
        }

        return data;
    }

    //预留ReportData的非业务数据存放
    public final transient Map<String, Object> tempParamsMap = new HashMap<>();

    /**
     * Every field below starts as null except symUUID.
     */
    @SerializedName("trackerId")
    public String trackerId = null;
    @SerializedName("network")
    public Object network = null;
    @SerializedName("category")
    public CATEGORY category = null;
    @SerializedName("smalltype")
    public TYPE smalltype = null;
    @SerializedName("stepname")
    public String stepname = null;
    @SerializedName("userId")
    public String userId = null;
    @SerializedName("type")
    public Object type = null;
    @SerializedName("name")
    public String name = null;
    /**
     * Starts as the build id, and clean() resets it to the build id rather than null, so every
     * record carries it unless setSymUUID changes it.
     */
    @SerializedName("symUUID")
    public String symUUID = InjectInfo.getBuildId();
    @SerializedName("level")
    public LEVEL level = null;
    @SerializedName("time")
    public Long time = null;
    @SerializedName("clientTime")
    public Long clientTime = null;
    @SerializedName("elapsedTime")
    public Long elapsedTime = null;
    @SerializedName("elapsedRange")
    public ArrayList<Long> elapsedRange = null;
    /**
     * The JSON key is lowercase "maintype" while the field is mainType; subtype, crashtype and
     * loadPage also differ in case from their fields.
     */
    @SerializedName("maintype")
    public String mainType = null;


    @SerializedName("subtype")
    public String subType = null;
    @SerializedName("crashtype")
    public String crashType = null;
    @SerializedName("url")
    public String url = null;
    @SerializedName("connection")
    public Object connection = null;
    @SerializedName("request")
    public Object request = null;
    @SerializedName("response")
    public Object response = null;
    @SerializedName("diskSize")
    public String diskSize = null;

    @SerializedName("curpage")
    public String curpage = null;
    @SerializedName("loadPage")
    public Object loadpage = null;
    @SerializedName("pages")
    public Object pages = null;
    @SerializedName("fileUrlPath")
    public String fileUrlPath = null;
    @SerializedName("message")
    public Object message = null;

    //对象的拓展字段，不进行Json Serializable
    public transient Object ext = null;
    //预留字段，用于不同的Plugin的处理
    public transient Plugin plugin = null;

    /**
     * 向实例新增参数到内部Map中
     */
    public void addParams(String key, Object value) {
        // Entries with an empty or null key, or a null value, are dropped; an existing key is
        // overwritten.
        if (!TextUtils.isEmpty(key) && value != null) {
            tempParamsMap.put(key, value);
        }
    }

    /**
     * 向实例新增参数到内部Map中
     */
    public void addParams(HashMap<String, ? extends Object> params) {
        // Null or empty maps are ignored; otherwise every entry is copied, replacing values under
        // the same keys, including entries whose value is null.
        if (params != null && params.size() != 0) {
            tempParamsMap.putAll(params);
        }
    }

    /**
     * 向实例新增参数到内部Map中
     */
    public void addParams(JSONObject params) {
        if (params == null) return;
        Iterator<String> it = params.keys();
        while(it.hasNext()){
            String key = it.next();
            // The null check skips absent values; a JSON null comes back as the non-null
            // JSONObject.NULL sentinel and is stored as that object.
            Object val = params.opt(key);
            if (val != null) {
                tempParamsMap.put(key, val);
            }
        }
    }

    /**
     * 合并ExtMap中数据至Message字段内
     */
    public void addParamsToMessage() {
        // Nothing changes when no params were added. Example: message "boom" with params {a=1}
        // leaves message as the map {a=1, message="boom"}; message then refers to tempParamsMap
        // itself, so later addParams calls change it too.
        if (tempParamsMap.size() > 0) {
            if (getMessage() != null) {
                tempParamsMap.put("message", getMessage());
            }
            setMessage(tempParamsMap);
        }
    }


    /**
     * 循环利用方法
     */
    @Override
    public void recycle() {
        // super.recycle() runs even when the pool is full; a record that is not pooled is not
        // cleaned and keeps its values.
        super.recycle();
        if (CACHE.size() <= MAX_SIZE) {
            // Cleaning before addFirst means a record is already empty by the time another thread
            // can poll it.
            clean();
            CACHE.addFirst(this);
        }
    }

    /**
     * 回收时释放所有值
     */
    public void clean() {
        // Every serialized and transient field is reset here; a field added to the class also
        // needs a reset here, or its value carries into the next report that reuses this object.
        trackerId = null;
        network = null;
        connection = null;
        category = null;
        smalltype = null;
        type = null;
        name = null;
        stepname = null;
        url = null;
        level = null;
        request = null;
        response = null;
        time = null;
        clientTime = null;
        elapsedTime = null;
        diskSize = null;
        curpage = null;
        loadpage = null;
        pages = null;
        fileUrlPath = null;
        message = null;
        mainType = null;
        userId = null;
        subType = null;
        crashType = null;
        ext = null;
        plugin = null;
        elapsedRange = null;
        symUUID = InjectInfo.getBuildId();
        // The map is cleared in place because the field is final.
        tempParamsMap.clear();
    }


    public void setTrackerId(String trackerId) {
        this.trackerId = trackerId;
    }

    public Object getNetwork() {
        return network;
    }

    public void setNetwork(Object network) {
        this.network = network;
    }

    public String getStepname() {
        return stepname;
    }

    public void setStepname(String stepname) {
        this.stepname = stepname;
    }

    public void setUserId(String userId) {
        // A null user id is stored as an empty string, so this setter never leaves userId null.
        if (userId == null) userId = "";
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSymUUID(String symUUID) {
        this.symUUID = symUUID;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getClientTime() {
        return clientTime;
    }

    public void setClientTime(Long clientTime) {
        this.clientTime = clientTime;
    }

    /**
     * The primitive argument is boxed, so after this call getElapsedTime no longer returns null.
     */
    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public Long getElapsedTime() {
        return elapsedTime;
    }


    public void setMainType(String mainType) {
        this.mainType = mainType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public String getCurpage() {
        return curpage;
    }

    public void setCurpage(String curpage) {
        this.curpage = curpage;
    }

    public void setLoadpage(Object loadpage) {
        this.loadpage = loadpage;
    }

    public Object getLoadpage() {
        return loadpage;
    }

    public Object getPages() {
        return pages;
    }

    public void setPages(Object pages) {
        this.pages = pages;
    }

    public TYPE getSmalltype() {
        return smalltype;
    }

    public void setSmalltype(TYPE smalltype) {
        this.smalltype = smalltype;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public LEVEL getLevel() {
        return level;
    }

    public void setLevel(LEVEL level) {
        this.level = level;
    }

    public CATEGORY getCategory() {
        return category;
    }

    public void setCategory(CATEGORY category) {
        this.category = category;
    }

    public Object getConnection() {
        return connection;
    }

    public void setConnection(Object connection) {
        this.connection = connection;
    }

    public Object getRequest() {
        return request;
    }

    public void setRequest(Object request) {
        this.request = request;
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }


    public String getDiskSize() {
        return diskSize;
    }

    public void setDiskSize(String diskSize) {
        this.diskSize = diskSize;
    }

    public String getFileUrlPath() {
        return fileUrlPath;
    }

    public void setFileUrlPath(String fileUrlPath) {
        this.fileUrlPath = fileUrlPath;
    }

    public void setCrashType(String crashType) {
        this.crashType = crashType;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    public Object getExt() {
        return ext;
    }

    public void setExt(Object ext) {
        this.ext = ext;
    }

    /**
     * Returns the live map, not a copy; changes made through it show up in a later
     * addParamsToMessage call.
     */
    public Map<String, Object> getParams() {
        return tempParamsMap;
    }

    public void setElapsedRange(ArrayList<Long> elapsedRange) {
        this.elapsedRange = elapsedRange;
    }
}
