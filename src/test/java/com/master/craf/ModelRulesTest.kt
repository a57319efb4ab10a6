/*
 * Checks the URL rules of the catalogue models: relative paths get BASE_URL plus /storage/, with
 * or without a leading slash, absolute URLs stay as they are, and an attachment's name is its last
 * path segment.
 */
package com.master.craf

import com.master.craf.rest.App
import com.master.craf.rest.Attach
import com.master.craf.rest.Mod
import com.master.craf.rest.RestApi
import org.junit.Assert.assertEquals
import org.junit.Test

class ModelRulesTest {

    @Test
    fun urlRules() {
        val base = RestApi.BASE_URL
        val app = App().apply { image = "apps/a.png" }
        val mod = Mod().apply { preview = "https://cdn.example/p.png" }
        val attach = Attach().apply { image = "i.png"; file = "/storage/files/castle.mcworld" }
        assertEquals("$base/storage/apps/a.png", app.image)
        assertEquals("https://cdn.example/p.png", mod.preview)
        assertEquals("$base/storage/i.png", attach.image)
        assertEquals("$base/storage/files/castle.mcworld", attach.file)
        assertEquals("castle.mcworld", attach.name)
    }
}
