/*
 * Serves as a mapping step in an RxJava chain: it fills contact entries with their users and drops
 * the entries that no user came back for. pendingMap is keyed by user id. Each matched entry gets
 * its user and leaves the map, so whatever remains had no matching user. pendingMap and the groups
 * inside groupResult are both changed in place, and groupResult itself is returned.
 */
package app.sdk.contact;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.drarezo.http.result.Result;
import com.branoro.core.impl.OrganizationCoreImpl;
import com.branoro.model.ContactGroup;
import com.branoro.model.ContactUserMap;
import com.branoro.model.OrganizationUser;

import io.reactivex.functions.Function;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactUserMerger implements Function<List<OrganizationUser>, Result<List<ContactGroup>>> {

    public final OrganizationCoreImpl core;
    public final ArrayMap pendingMap;
    public final Result groupResult;

    public ContactUserMerger(OrganizationCoreImpl core, ArrayMap pendingMap, Result groupResult) {
        this.core = core;
        this.pendingMap = pendingMap;
        this.groupResult = groupResult;
    }

    @Override
    public Result<List<ContactGroup>> apply(List<OrganizationUser> list) throws Exception {
        for (OrganizationUser organizationUser : list) {
            ContactUserMap containsMap = (ContactUserMap) pendingMap.remove(organizationUser.getUid());
            if (containsMap != null)
                containsMap.setUser(organizationUser);
            containsMap = (ContactUserMap) pendingMap.get(organizationUser.getUid());
            if (containsMap != null)
                containsMap.setUser(organizationUser);
        }

        // Example: pendingMap holds u1 and u2, both in group g1, and the list holds only u1. u1's
        // entry gets its user, u2's entry is removed from g1's contact list, and pendingMap still
        // holds u2 afterwards.
        if (pendingMap.size() > 0) {
            Iterator iterator = pendingMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                for (ContactGroup group : (List<ContactGroup>) groupResult.getData()) {
                    if (TextUtils.equals(group.getId(), ((ContactUserMap) entry.getValue()).getGroupId()))
                        group.getContactUserMaps().remove((ContactUserMap) entry.getValue());
                }
            }
        }
        return groupResult;
    }
}
