package com.drarezo.im.database.dao;

import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.utils.ImTextUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import app.im.manager.LogManagerAccessor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Members of the user's teams (table Member); roles "1" owner, "2" manager, "3" member. */
public class GroupMemberDao {
    private final Dao<Member, Long> dao;

    public GroupMemberDao(Dao<Member, Long> dao) {
        this.dao = dao;
    }

    public Dao<Member, Long> getDao() {
        return dao;
    }

    /** appKey may be null: then any app's account of that name matches. */
    public Member queryMember(String teamId, String account, String appKey) throws SQLException {
        Where<Member, Long> where = dao.queryBuilder().where().eq(Member.COLUMN_MEMBER_TEAM_ID, teamId)
                .and().eq(Member.COLUMN_MEMBER_UID, account);
        if (!ImTextUtils.isEmpty(appKey)) {
            where.and().eq(Member.COLUMN_MEMBER_APPKEY, appKey);
        }
        return where.queryForFirst();
    }

    public List<Member> queryMembers(String teamId) throws SQLException {
        return dao.queryBuilder().where().eq(Member.COLUMN_MEMBER_TEAM_ID, teamId).query();
    }

    public void removeMember(String teamId, String account, String appKey) {
        try {
            DeleteBuilder<Member, Long> db = dao.deleteBuilder();
            Where<Member, Long> where = db.where().eq(Member.COLUMN_MEMBER_TEAM_ID, teamId).and().eq(Member.COLUMN_MEMBER_UID, account);
            if (!ImTextUtils.isEmpty(appKey)) {
                where.and().eq(Member.COLUMN_MEMBER_APPKEY, appKey);
            }
            db.delete();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    public void saveMember(Member member) {
        try {
            Member stored = queryMember(member.getTeam_id(), member.getAccount(), member.getAccountApp());
            if (stored != null) {
                member.setId((int) stored.getId());
                dao.update(member);
            } else {
                dao.create(member);
            }
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    /** The team's members become exactly these. */
    public void saveMembers(String teamId, List<Member> members) throws SQLException {
        DeleteBuilder<Member, Long> db = dao.deleteBuilder();
        db.where().eq(Member.COLUMN_MEMBER_TEAM_ID, teamId);
        db.delete();
        for (Member member : members == null ? new ArrayList<Member>() : members) {
            member.setTeam_id(teamId);
            member.setId(0);
            dao.create(member);
        }
    }

    public void updateRole(String teamId, String appKey, String account, String role) {
        try {
            UpdateBuilder<Member, Long> ub = dao.updateBuilder();
            ub.updateColumnValue(Member.COLUMN_MEMBER_ROLE, role);
            Where<Member, Long> where = ub.where().eq(Member.COLUMN_MEMBER_TEAM_ID, teamId).and().eq(Member.COLUMN_MEMBER_UID, account);
            if (!ImTextUtils.isEmpty(appKey)) {
                where.and().eq(Member.COLUMN_MEMBER_APPKEY, appKey);
            }
            ub.update();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    public void updateRoles(String teamId, String[] accounts, String role) {
        if (accounts == null || accounts.length == 0) {
            return;
        }
        try {
            UpdateBuilder<Member, Long> ub = dao.updateBuilder();
            ub.updateColumnValue(Member.COLUMN_MEMBER_ROLE, role);
            ub.where().eq(Member.COLUMN_MEMBER_TEAM_ID, teamId).and().in(Member.COLUMN_MEMBER_UID, (Object[]) accounts);
            ub.update();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }
}
