package com.master.craf.rest

/**
 * Common part of the catalogue's replies: info.status is false when the reply carries none.
 */
open class BaseRest {
    var info: Info = Info()

    class Info {
        var status: Boolean = false
    }
}
