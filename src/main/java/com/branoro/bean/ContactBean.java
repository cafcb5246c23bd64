/*
 * Builds system-contacts intents from an OrganizationUser and keeps a singleton with a
 * ContactUserMapDao for owner–contact links. It also lazily creates an RxImRestClient whose base
 * URL comes from a preference that init saves. The client is cached after it is first built, so
 * init must run before the first getRxRestClient call for its URL to be used.
 */
package com.branoro.bean;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.http.core.OkHttpClientFactory;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMMessageJsonDeserializer;
import com.drarezo.log.MLog;
import com.drarezo.util.ConvertUtils;
import com.drarezo.util.URLParser;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.dao.ContactUserMapDao;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.map.sdk.rest.interceptor.MapRestInterceptor;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.McUidInterceptor;
import com.branoro.rest.RxImRestClient;

import app.config.rest.client.RestClientBuilderHolder;
import app.url.DefaultUrlProvider;

import io.reactivex.Observable;

import java.io.File;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@SuppressWarnings("unused")
public class ContactBean {

    /**
     * Preference key in PREF_NAME. init writes the base URL here and getRxRestClient reads it.
     */
    public static final String URL_KEY = "contact_url";
    public static final String PREF_NAME = "contact_pref";
    @SuppressLint("StaticFieldLeak")
    public static ContactBean instance;
    @SuppressLint("StaticFieldLeak")
    public ContactUserMapDao contactUserMapDao;

    /**
     * The DAO is fetched once per instance. getInstance passes the application context, so the
     * singleton never holds an activity.
     */
    public ContactBean(Context context) {
        contactUserMapDao = OrgDaoFactory.getContactUserMapDao(context);
    }

    @SuppressWarnings("SameParameterValue")
    @SuppressLint("CheckResult")
    public static Observable<Intent> addContacts(final Context context, final OrganizationUser contacts, String mobile) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setDataAndType(Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"), "vnd.android.cursor.dir/person");
        if (!TextUtils.isEmpty(contacts.getCn())) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, contacts.getCn());
        }
        if (!TextUtils.isEmpty(contacts.getMail())) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contacts.getMail());
        }
        if (!TextUtils.isEmpty(contacts.getMobile())) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);
        }
        if (!TextUtils.isEmpty(contacts.getDepartmentname())) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contacts.getDepartmentname());
        }
        // doOnNext runs on the subscriber's thread, and Glide's get blocks for up to 5 seconds, so
        // subscribe off the main thread. On failure or timeout the error is logged and the intent
        // is still emitted, without a photo.
        return Observable.just(intent)
                .doOnNext(entry -> {
                    if (!TextUtils.isEmpty(contacts.getPhoto())) {
                        try {

                            Bitmap bitmap = Glide.with(context)
                                    .asBitmap()
                                    .load(contacts.getPhoto())
                                    .submit(500, 500)
                                    .get(5, TimeUnit.SECONDS);


                            // The photo travels as one data row of Photo MIME type under
                            // Insert.DATA. It holds the JPEG bytes of a bitmap requested at
                            // 500x500.
                            ArrayList<ContentValues> contactsArray = new ArrayList<>();
                            ContentValues contactsPhoto = new ContentValues();
                            byte[] head = ConvertUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG);
                            contactsPhoto.put(ContactsContract.Contacts.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                            contactsPhoto.put(ContactsContract.CommonDataKinds.Photo.PHOTO, head);
                            contactsArray.add(contactsPhoto);
                            entry.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactsArray);
                        } catch (Exception e) {
                            MLog.e(e);
                        }
                    }
                });
    }

    /**
     * Double-checked singleton. The context from the first call builds the DAO, and later contexts
     * are ignored.
     */
    public static ContactBean getInstance(Context context) {
        if (instance == null) {
            synchronized (ContactBean.class) {
                if (instance == null) {
                    instance = new ContactBean(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Saves URLParser's rebuilt string after setHost("") and setPort(0). A malformed apiDomain
     * only prints a stack trace and leaves the saved URL unchanged.
     */
    public static void init(String apiDomain) {
        SharedPreferences sp = CommonApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            URLParser parser = new URLParser(apiDomain);
            parser.setHost("");
            parser.setPort(0);
            String url = parser.toStringWithOutEncode();
            sp.edit().putString(URL_KEY, url).apply();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @McAspect
    public static void saveExist(OrganizationUser contact, Context context, String mobile) {
        String contactMobile = contact.getMobile();

        // Each setType call replaces the previous type, so only the raw_contact type is sent. Only
        // the contact's own mobile is filled in, marked as a work number.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType("vnd.android.cursor.item/person");
        intent.setType("vnd.android.cursor.item/contact");
        intent.setType("vnd.android.cursor.item/raw_contact");
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactMobile);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        context.startActivity(intent);
    }

    /**
     * A SQLException is logged and swallowed, so callers cannot tell whether the delete succeeded.
     */
    public void delete() {
        try {
            contactUserMapDao.delete();
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    /**
     * getInstance still returns this instance after destroy, so later isFriend, delete or
     * removeContact calls on it throw NullPointerException.
     */
    public void destroy() {
        this.contactUserMapDao = null;
    }

    public RxImRestClient rxRestClient = null;

    /**
     * Built once and cached. It uses 30-second read and connect timeouts, two network
     * interceptors, and a Gson with a custom IMMessage deserializer.
     */
    public RxImRestClient getRxRestClient() {
        if (rxRestClient == null) {
            OkHttpClient.Builder okHttpBuidler = OkHttpClientFactory.createClientBuilder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .addNetworkInterceptor(new MapRestInterceptor())
                    .addNetworkInterceptor(new McUidInterceptor());

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(IMMessage.class, new IMMessageJsonDeserializer());
            Gson gson = gsonBuilder.create();

            String defaultApi = DefaultUrlProvider.getDefaultUrl();
            // Uses the URL saved by init, or DefaultUrlProvider's URL when nothing is saved.
            String baseUrl = CommonApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(URL_KEY, defaultApi);
            // Adds a trailing File.separator, which is "/" on Android; for example "a/api" becomes
            // "a/api/".
            if (!baseUrl.endsWith(File.separator))
                baseUrl += File.separator;

            rxRestClient = new RestClientBuilderHolder.RestClientBuilder().client(okHttpBuidler).gson(gson).baseUrl(baseUrl).create(RxImRestClient.class);

        }
        return rxRestClient;
    }

    public RxImRestClient rxRestClientBackup = null;


    /**
     * Answers from the local DAO only, with no network call.
     */
    public boolean isFriend(String ownerId, String contactId) {
        return contactUserMapDao.isExist(ownerId, contactId);
    }

    /**
     * A SQLException is printed and not rethrown.
     */
    public void removeContact(String ownerId, String contactId) {
        try {
            contactUserMapDao.delete(ownerId, contactId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
