/*
 * Wraps a downloadable attachment whose file and image getters turn relative paths into absolute
 * URLs, and derives a display name from the resolved file URL.
 */
package com.master.craf.rest

import java.io.Serializable

class Attach : BaseModel(), Serializable {

    var file: String = ""
        get() {
            if (field.startsWith("http"))
                return field
            // Unlike image, a relative file gets no /storage/ segment, so "/f/a.zip" becomes
            // BASE_URL + "/f/a.zip".
            return "${RestApi.BASE_URL}${field}"
        }
    var image: String = ""
        get() {
            if (field.startsWith("http"))
                return field
            return "${RestApi.BASE_URL}/storage/${field}"
        }

    var download: Boolean = false

    // File name taken from the last path segment of the file URL
    val name: String
        get() {
            return file.substring(file.lastIndexOf("/") + 1, file.length)
        }

}
