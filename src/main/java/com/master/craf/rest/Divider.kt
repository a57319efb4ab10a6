/*
 * Divider is a BaseModel subclass holding a single mutable Int h.
 */
package com.master.craf.rest

class Divider(
    var h: Int

) : BaseModel() {}
