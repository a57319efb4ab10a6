/*
 * Holds a notification's optional title, message and due time for TimeWorker.
 */
package com.master.craf

import java.util.Calendar

class WorkItem (
    var title: String?,
    var message: String,
    var dueDate: Calendar)
