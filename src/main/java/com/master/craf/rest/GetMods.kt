/*
 * GetMods is the response wrapper for getMods and holds Mod entries in data.
 */
package com.master.craf.rest

class GetMods : BaseRest() {

    var data: ArrayList<Mod> = ArrayList()
}
