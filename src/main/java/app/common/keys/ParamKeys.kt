/*
 * Holds shared string keys for user, app and department parameters.
 */
package app.common.keys

/**
 * 该类仅用来存储各种常量
 */
object ParamKeys {
  const val uidKey = "uid"

  const val appKeyKey = "appkey"

  /**
   * 部门 ID
   */
  const val deptIdKey = "deptId"
}
