/*
 * Field is a Serializable name and key pair, returned in lists by GetFields.
 */
package com.master.craf.rest

import java.io.Serializable

class Field : Serializable {

    var name: String = ""
    var key: String = ""
}
