/*
 * Empty marker interface; it declares no members, so implementers gain only the type.
 */
package app.buildconfig

interface LocationTag
