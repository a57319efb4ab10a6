package com.master.craf.rest

class App {

    var name: String = ""
    var app_id: String = ""

    var image: String = ""
        get() {
            if (field.startsWith("http"))
                return field
            // Relative paths get RestApi.BASE_URL plus /storage/; values starting with http are
            // returned unchanged.
            return "${RestApi.BASE_URL}/storage/${field}"

        }

}
