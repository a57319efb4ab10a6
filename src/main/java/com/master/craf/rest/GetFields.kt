/*
 * GetFields is the response wrapper for getFields and holds Field entries in data.
 */
package com.master.craf.rest

class GetFields : BaseRest() {
    var data: ArrayList<Field> = ArrayList()
}
