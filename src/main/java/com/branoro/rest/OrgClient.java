package com.branoro.rest;

import com.drarezo.http.result.Result;
import com.branoro.model.ContactGroup;
import com.branoro.model.EmpExtInfo;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.model.PagerUserData;
import com.branoro.model.VCardExtInfo;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** REST calls of the organization server (the company tree, people, cards and own contacts). */
public interface OrgClient {

    /** The company root, and the departments from the top down to deptId (none for no deptId). */
    @GET("org/v5/dept/path")
    Observable<Result<DeptPath>> getDeptPath(@Query("deptId") String deptId);

    /** Sub-departments and people of a department. */
    @GET("org/v5/dept/children")
    Observable<Result<Children>> getChildren(@Header(OrgRequestHeaderBuilder.HEADER_FIELDS) String fields,
                                             @Query("deptId") String deptId,
                                             @Query("withUsers") boolean withUsers);

    /** One page of a department's people. */
    @GET("org/v5/dept/users")
    Observable<Result<PagerUserData>> getDeptUsers(@Header(OrgRequestHeaderBuilder.HEADER_FIELDS) String fields,
                                                   @Query("deptId") String deptId,
                                                   @Query("page") int page,
                                                   @Query("pageSize") int pageSize);

    @GET("org/v5/dept/search")
    Observable<Result<List<OrganizationDepart>>> searchDept(@Query("keyword") String keyword,
                                                            @Query("limit") int limit,
                                                            @Query("offset") int offset);

    /** A person by uid (and the department the position is in), or by empId. */
    @GET("org/v5/user/get")
    Observable<Result<OrganizationUser>> getUser(@Header(OrgRequestHeaderBuilder.HEADER_FIELDS) String fields,
                                                 @Query("uid") String uid,
                                                 @Query("empId") String empId,
                                                 @Query("appkey") String appkey,
                                                 @Query("deptId") String deptId);

    @POST("org/v5/user/list")
    Observable<Result<List<OrganizationUser>>> getUsers(@Header(OrgRequestHeaderBuilder.HEADER_FIELDS) String fields,
                                                        @Body Map<String, List<String>> uidsAndAppkeys);

    /** People whose name, pinyin, uid, mail or phone numbers contain the keyword. */
    @GET("org/v5/user/search")
    Observable<Result<List<OrganizationUser>>> searchUser(@Header(OrgRequestHeaderBuilder.HEADER_FIELDS) String fields,
                                                          @Query("keyword") String keyword,
                                                          @Query("limit") int limit,
                                                          @Query("offset") int offset);

    @GET("org/v5/user/ext")
    Observable<Result<EmpExtInfo>> getPersonalExtInfoObservable(@Query("appkey") String appkey, @Query("uid") String uid);

    /** The card fields the viewer may see of the person with empId. */
    @GET("org/v5/user/access")
    Observable<Result<VCardExtInfo>> checkUserDetailAccess(@Query("locale") String locale, @Query("empId") String empId);

    @GET("org/v5/contacts/groups")
    Observable<Result<List<ContactGroup>>> getListContactsGroupByEmpId(@Query("appkey") String appkey, @Query("uid") String uid);


    @FormUrlEncoded
    @POST("org/v5/contacts/add")
    Observable<Result<Object>> addContact(@Field("appkey") String appkey, @Field("uid") String uid,
                                          @Field("contactUid") String contactUid,
                                          @Field("contactAppkey") String contactAppkey,
                                          @Field("groupId") String groupId);

    @FormUrlEncoded
    @POST("org/v5/contacts/remove")
    Observable<Result<Object>> removeContact(@Field("appkey") String appkey, @Field("uid") String uid,
                                             @Field("contactUid") String contactUid,
                                             @Field("contactAppkey") String contactAppkey);

    @FormUrlEncoded
    @POST("org/v5/contacts/removeGroup")
    Observable<Result<Object>> removeGroup(@Field("appkey") String appkey, @Field("groupId") String groupId);

    class DeptPath {
        public OrganizationDepart root;
        public List<OrganizationDepart> path;
    }

    class Children {
        public List<OrganizationDepart> depts;
        public List<OrganizationUser> users;
    }
}
