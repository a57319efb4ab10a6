/*
 * Banner extends BaseModel and adds no fields or behaviour of its own.
 */
package com.master.craf.rest

class Banner(
) : BaseModel() {
}
