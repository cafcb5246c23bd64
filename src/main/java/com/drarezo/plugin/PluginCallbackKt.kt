/*
 * Converts fastjson objects and arrays into org.json ones by serializing them to a JSON string and
 * parsing that string again; the parse may throw JSONException.
 */
@file:JvmName("PluginCallbackKt")

package com.drarezo.plugin

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun com.alibaba.fastjson.JSONObject.toJSONObject(): JSONObject = JSONObject(this.toJSONString())

@Throws(JSONException::class)
fun com.alibaba.fastjson.JSONArray.toJSONArray(): JSONArray = JSONArray(this.toJSONString())
