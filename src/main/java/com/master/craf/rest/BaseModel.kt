/*
 * BaseModel is an open class with no members; Attach, Mod, Banner, NativeBanner and Divider extend
 * it.
 */
package com.master.craf.rest

open class BaseModel(
) {}
