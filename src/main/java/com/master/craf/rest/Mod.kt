/*
 * Holds one mod's text, its preview image URL and two Attach lists, and is Serializable together
 * with those lists.
 */
package com.master.craf.rest

import java.io.Serializable

class Mod : BaseModel(), Serializable {


    var name: String = ""
    var description: String = ""

    /**
     * Same rule as App.image: "a.png" becomes BASE_URL + "/storage/a.png".
     */
    var preview: String = ""
        get() {
            if (field.startsWith("http"))
                return field
            return "${RestApi.BASE_URL}/storage/${field}"

        }
    var images: ArrayList<Attach> = ArrayList()

    /**
     * Entries here resolve relative paths through Attach.file, which adds no /storage/ segment.
     */
    var files: ArrayList<Attach> = ArrayList()
}
