/*
 * GetApp is the response wrapper for getApp and holds the App list in data.
 */
package com.master.craf.rest

class GetApp {

    var data: ArrayList<App> = ArrayList()
}
