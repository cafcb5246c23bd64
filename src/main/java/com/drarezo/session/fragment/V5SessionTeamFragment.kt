package com.drarezo.session.fragment

/**
 * The group aid list (V5AidActivity, type 1): the sessions of the groups folded into the group
 * assistant. It is the session list itself, given aid type 1 through the "aid_type" argument,
 * which filters the loader to those groups and shows the group-aid tips header.
 */
class V5SessionTeamFragment : V5SessionFragment()
